package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;

import com.bralefen.bean.chat.BaseChatText;

/** Line of a user sharing the room (type 199): the sharer and the message's text. */
public class TypeShareNoticeHelper {

    public SpannableStringBuilder buildText(BaseChatText chat) {
        return ChatSpannableHelper.buildUserText(chat.mAuthorBean, chat.text);
    }
}
