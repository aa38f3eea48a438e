package com.qihoo.qchatkit.utils;

import android.text.TextUtils;

import com.bralefen.user.UserRemarkUtils;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchatkit.agent.QChatKitAgent;

/**
 * Names and contacts as the group chat shows them.
 */
public class ContactUtils {

    /**
     * What the chat calls a user: the remark the signed-in user gave, else the nickname the kit
     * knows; "" for a user the kit does not know (notices then count the user as unnamed).
     */
    public static String getDisplayName(long userId) {
        String remark = UserRemarkUtils.getRemark(String.valueOf(userId));
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        BizUser user = QChatKitAgent.getBizUser(userId);
        if (user != null && !TextUtils.isEmpty(user.getNickname())) {
            return user.getNickname();
        }
        return "";
    }

    /** The receiver of a group message: the cached group, or a contact holding only the id. */
    public static Contact getContactByGroupId(long groupId) {
        QHGroup group = QChatKitAgent.getQHGroup(groupId);
        if (group != null) {
            return group;
        }
        Contact contact = new Contact();
        contact.setId(groupId);
        return contact;
    }
}
