package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;

import com.bralefen.bean.AuchorBean;

/** The sender's name in front of a chat message, in the name colour. */
public class TypeNameHelper {

    public SpannableStringBuilder buildName(AuchorBean author) {
        return ChatSpannableHelper.buildText(0, ChatSpannableHelper.defaultColor, ChatSpannableHelper.nameOf(author), "：");
    }
}
