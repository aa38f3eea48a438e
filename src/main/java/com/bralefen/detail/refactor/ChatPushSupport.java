package com.bralefen.detail.refactor;

import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatRuleBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;

/**
 * Room chat push support. Directed messages (types 256, 257, 258, 259 and 384) are meant only for
 * the users their rules select; shouldFilterDirectedMessage drops the others and turns a kept
 * directed message into its plain type. (Written from another list with only what the chat flow
 * needs.)
 */
public class ChatPushSupport {

    /**
     * True when chat is a directed message that no rule lets through for the signed-in user (app
     * version, user id, level and the located city). A directed message without rules is for
     * everyone. Kept directed messages get their plain type; other messages pass unchanged.
     */
    public static boolean shouldFilterDirectedMessage(BaseChat chat) {
        if (chat == null) {
            return true;
        }
        if (!isDirected(chat.type)) {
            return false;
        }
        if (chat.rule != null && !chat.rule.isEmpty()) {
            String version = AppEnvLite.getVersionName();
            String uid = UserUtilsLite.getUserId();
            int level = UserUtilsLite.getUserLevel();
            String city = PreferenceManagerLite.getString("Location_city");
            boolean passed = false;
            for (ChatRuleBean rule : chat.rule) {
                if (rule != null && rule.passRule(version, uid, level, city, null)) {
                    passed = true;
                    break;
                }
            }
            if (!passed) {
                return true;
            }
        }
        chat.replaceDirectedMessageType();
        return false;
    }

    private static boolean isDirected(int type) {
        return (type >= 256 && type <= 259) || type == 384;
    }
}
