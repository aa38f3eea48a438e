package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bralefen.R;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.utils.StringUtilsLite;

/** Lines of users coming into the room (type 10) and the join tips (type 193). */
public class TypeMemberJoinHelper {

    public SpannableStringBuilder buildJoinText(ChatJoinQuit chat, boolean showTag, View.OnClickListener listener) {
        String tag = showTag && chat.channelTag != null && !chat.channelTag.isEmpty() ? "[" + chat.channelTag + "] " : "";
        SpannableStringBuilder text = ChatSpannableHelper.buildText(1, ChatSpannableHelper.defaultColor,
                tag, ChatSpannableHelper.nameOf(chat.mAuthorBean), " " + joinWord(chat));
        clickName(text, tag.length(), tag.length() + ChatSpannableHelper.nameOf(chat.mAuthorBean).length(), chat, listener);
        return text;
    }

    public SpannableStringBuilder buildLargeJoinText(ChatJoinQuit chat, View.OnClickListener listener) {
        SpannableStringBuilder text = ChatSpannableHelper.buildUserText(chat.mAuthorBean, joinWord(chat));
        clickName(text, 0, ChatSpannableHelper.nameOf(chat.mAuthorBean).length(), chat, listener);
        return text;
    }

    public SpannableStringBuilder buildTipText(ChatJoinQuit chat) {
        return ChatSpannableHelper.buildUserText(chat.mAuthorBean, chat.text);
    }

    private static String joinWord(ChatJoinQuit chat) {
        return TextUtils.isEmpty(chat.text) ? StringUtilsLite.getString(R.string.chat_member_joined) : chat.text;
    }

    /** A click on the name hands the chat (as the view's tag) to the listener. */
    private static void clickName(SpannableStringBuilder text, int start, int end, final ChatJoinQuit chat,
                                  final View.OnClickListener listener) {
        if (listener == null || end <= start) {
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                widget.setTag(chat);
                listener.onClick(widget);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
