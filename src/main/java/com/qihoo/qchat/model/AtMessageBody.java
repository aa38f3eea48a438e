package com.qihoo.qchat.model;

import android.text.TextUtils;

import com.qihoo.qchat.agent.QChatAgent;

import java.util.List;

/**
 * Text that names users of a group (@). The named users are kept as a comma-separated id list
 * ("all" when the whole group is named), the form stored in the message table and sent to the
 * server.
 */
public class AtMessageBody extends TextMessageBody {

    public static final String AT_ALL = "all";

    private String atUserIds = "";

    public AtMessageBody(String message) {
        super(message);
    }

    public String getAtUserIds() {
        return atUserIds;
    }

    public void setAtUserIds(String atUserIds) {
        this.atUserIds = atUserIds == null ? "" : atUserIds;
    }

    public void setAtUserIds(List<Long> userIds) {
        StringBuilder sb = new StringBuilder();
        if (userIds != null) {
            for (Long id : userIds) {
                if (id == null) continue;
                if (sb.length() > 0) sb.append(',');
                sb.append(id);
            }
        }
        atUserIds = sb.toString();
    }

    public void setAtAll() {
        atUserIds = AT_ALL;
    }

    public boolean isAtAll() {
        return AT_ALL.equals(atUserIds);
    }

    /** True when the whole group or the signed-in user is named. */
    public boolean isAtMe() {
        if (isAtAll()) return true;
        if (TextUtils.isEmpty(atUserIds)) return false;
        String me = QChatAgent.getInstance().getUserId();
        for (String id : atUserIds.split(",")) {
            if (TextUtils.equals(id.trim(), me)) return true;
        }
        return false;
    }
}
