package com.bralefen.abtest;

import android.text.TextUtils;

import com.qihoo.sdk.report.AbTestTag;

import java.util.HashSet;
import java.util.Set;

/**
 * An A/B split by the last digit of the user id: ids ending in one of the specified digits
 * ("0,1,2" style list) get the test group, the others the control group; without a usable id
 * the default group applies.
 */
public class TailNumberAbTest {

    private final AbTestTag controlTag;
    private final AbTestTag testTag;
    private final AbTestTag defaultTag;
    private String uidString;
    private final Set<Integer> specifyNums = new HashSet<>();

    public TailNumberAbTest(AbTestTag controlTag, AbTestTag testTag, AbTestTag defaultTag) {
        this.controlTag = controlTag;
        this.testTag = testTag;
        this.defaultTag = defaultTag;
    }

    public void setUidString(String uidString) {
        this.uidString = uidString;
    }

    /** Comma-separated digits; entries that are not a single digit are ignored. */
    public void setSpecifyNum(String specifyNum) {
        specifyNums.clear();
        if (TextUtils.isEmpty(specifyNum)) {
            return;
        }
        for (String part : specifyNum.split(",")) {
            String p = part.trim();
            if (p.length() == 1 && Character.isDigit(p.charAt(0))) {
                specifyNums.add(p.charAt(0) - '0');
            }
        }
    }

    public AbTestTag getResult() {
        if (TextUtils.isEmpty(uidString)) {
            return defaultTag;
        }
        char last = uidString.charAt(uidString.length() - 1);
        if (!Character.isDigit(last)) {
            return defaultTag;
        }
        return specifyNums.contains(last - '0') ? testTag : controlTag;
    }
}
