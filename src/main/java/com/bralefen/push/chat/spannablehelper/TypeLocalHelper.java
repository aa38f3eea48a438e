package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.bralefen.bean.chat.ChatLocalTips;

/**
 * Tips the app puts in the chat itself. The live's introduction joins its time, place and content;
 * with extra set, the tip's text is shown in the name colour.
 */
public class TypeLocalHelper {

    public SpannableStringBuilder buildText(ChatLocalTips chat, boolean extra) {
        StringBuilder text = new StringBuilder(chat.text == null ? "" : chat.text);
        for (String part : new String[]{chat.liveIntroduceTime, chat.liveIntroduceLocation, chat.liveIntroduceContent}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        return ChatSpannableHelper.buildText(extra ? 0 : -1, ChatSpannableHelper.defaultColor, text.toString());
    }
}
