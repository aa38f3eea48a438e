package com.bralefen.bean.chat;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * One "@" mention of a chat message (BaseChatText.specifyColour, parsed with Gson): the text to
 * colour and its colour as "#RRGGBB" or "#AARRGGBB".
 */
public class ChatAtPeople {

    public String text;
    public String color;

    /**
     * The colour as an ARGB int, or 0 when it is missing or cannot be parsed.
     */
    public int parseColor() {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
