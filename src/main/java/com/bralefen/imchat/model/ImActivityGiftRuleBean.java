package com.bralefen.imchat.model;

import android.text.TextUtils;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

/**
 * The wallet's quota rules for IM activity gifts, one per quota type. A gift whose rule is not
 * shown is taken out of the IM gift list; a rule that is off keeps the gift listed but refuses
 * the send with {@code error_dialog}.
 */
public class ImActivityGiftRuleBean extends BaseBean {

    public String error_dialog;
    public ArrayList<Rule> list = new ArrayList<>();

    public static class Rule {
        public String quota_type;
        public boolean is_on;
        public boolean is_show;
    }

    /** The rule for this quota type, or null when there is none. */
    public Rule getImActivityGiftRuleBeanByQuotaType(String quotaType) {
        if (list == null) {
            return null;
        }
        for (Rule rule : list) {
            if (rule != null && TextUtils.equals(rule.quota_type, quotaType)) {
                return rule;
            }
        }
        return null;
    }

    /** A gift of this quota type leaves the list when its rule says it is not shown. */
    public boolean isNeedRemoved(String quotaType) {
        Rule rule = getImActivityGiftRuleBeanByQuotaType(quotaType);
        return rule != null && !rule.is_show;
    }

    /** Whether any quota type is shown under this rule set and not under the older one, or back. */
    public boolean isChanged(ImActivityGiftRuleBean older) {
        if (older == null) {
            return true;
        }
        ArrayList<String> types = new ArrayList<>();
        for (ImActivityGiftRuleBean bean : new ImActivityGiftRuleBean[]{this, older}) {
            if (bean.list == null) continue;
            for (Rule rule : bean.list) {
                if (rule != null && !types.contains(rule.quota_type)) types.add(rule.quota_type);
            }
        }
        for (String type : types) {
            if (isNeedRemoved(type) != older.isNeedRemoved(type)) {
                return true;
            }
        }
        return false;
    }
}
