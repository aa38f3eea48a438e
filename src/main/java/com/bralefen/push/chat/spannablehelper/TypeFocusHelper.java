package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatFocus;
import com.bralefen.utils.StringUtilsLite;

/** Lines of users following the host (types 17 and 395). */
public class TypeFocusHelper {

    public SpannableStringBuilder buildText(BaseChatText chat) {
        return ChatSpannableHelper.buildUserText(chat.mAuthorBean,
                TextUtils.isEmpty(chat.text) ? StringUtilsLite.getString(R.string.chat_member_followed) : chat.text);
    }

    /** The follower, then whom they followed when the message names one. */
    public SpannableStringBuilder buildFocusText(ChatFocus chat) {
        if (chat.mFollowing == null) {
            return buildText(chat);
        }
        return ChatSpannableHelper.buildText(0, ChatSpannableHelper.defaultColor,
                ChatSpannableHelper.nameOf(chat.mAuthorBean),
                " " + StringUtilsLite.getString(R.string.chat_member_followed) + " ",
                ChatSpannableHelper.nameOf(chat.mFollowing));
    }
}
