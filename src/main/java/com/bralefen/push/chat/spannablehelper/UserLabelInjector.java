package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;

import com.bralefen.bean.chat.ChatJoinQuit;

/** Puts the joining user's entry label in front of the join line of the size in use. */
public class UserLabelInjector {

    public static void inject(boolean large, ChatJoinQuit chat) {
        if (chat.userEntryLabel == null || chat.userEntryLabel.label == null || chat.userEntryLabel.label.isEmpty()) {
            return;
        }
        SpannableStringBuilder text = large ? chat.mLargeChatText : chat.mChatText;
        if (text != null) {
            text.insert(0, "[" + chat.userEntryLabel.label + "] ");
        }
    }
}
