package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;

import com.bralefen.bean.chat.ChatShareJoin;

/**
 * Line of a user who came through another's share (type 200): the parts the message parsed,
 * names (even places) in the name colour; the listener goes to the chat for its clicks.
 */
public class TypeShareJoinHelper {

    public SpannableStringBuilder buildText(ChatShareJoin chat, android.view.View.OnClickListener listener) {
        chat.setOnClickListener(listener);
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (chat.mStringArray == null) {
            return ChatSpannableHelper.buildUserText(chat.mAuthorBean, chat.text);
        }
        for (int i = 0; i < chat.mStringArray.length; i++) {
            text.append(ChatSpannableHelper.buildText(i % 2 == 0 ? 0 : -1, ChatSpannableHelper.defaultColor, chat.mStringArray[i]));
        }
        return text;
    }
}
