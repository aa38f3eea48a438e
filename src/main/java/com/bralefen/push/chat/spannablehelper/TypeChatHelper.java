package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;

import com.bralefen.bean.chat.ChatMsg;

/** Text of a user's chat message. */
public class TypeChatHelper {

    /** Name and message: "name：text", as the room shows its lines. */
    public SpannableStringBuilder buildChatText(ChatMsg chat) {
        return ChatSpannableHelper.buildText(0, ChatSpannableHelper.defaultColor,
                ChatSpannableHelper.nameOf(chat.mAuthorBean), "：", chat.text);
    }

    /** The message alone; with withName the sender's name leads it. */
    public SpannableStringBuilder buildNormalText(ChatMsg chat, boolean withName) {
        if (withName) {
            return buildChatText(chat);
        }
        return ChatSpannableHelper.buildText(-1, 0, chat.text);
    }

    /** A message the system sends in the sender's name (types 311, 312, 315). */
    public SpannableStringBuilder buildMsgText(ChatMsg chat) {
        return ChatSpannableHelper.buildUserText(chat.mAuthorBean, chat.text);
    }
}
