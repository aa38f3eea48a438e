package com.bralefen.push.chat.spannablehelper;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.bralefen.bean.AuchorBean;

/**
 * Builds the room chat's lines: parts joined in order, one of them in its own colour (a user's
 * name), the rest in the text colour; with the large size set, the whole line is drawn bigger.
 */
public class ChatSpannableHelper {
    /** Colour of names in the chat. */
    public static final int defaultColor = 0xFFFFD36B;
    /** Colour of the rest of a line. */
    public static final int textColor = Color.WHITE;
    private static final float LARGE_SCALE = 1.25f;
    private static boolean large;

    public static void setLarge(boolean large) {
        ChatSpannableHelper.large = large;
    }

    /** Joins parts; the part at colorIndex takes color (a negative index colours none). */
    public static SpannableStringBuilder buildText(int colorIndex, int color, CharSequence... parts) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < parts.length; i++) {
            CharSequence part = parts[i] == null ? "" : parts[i];
            int start = builder.length();
            builder.append(part);
            builder.setSpan(new ForegroundColorSpan(i == colorIndex ? color : textColor), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (large) {
            builder.setSpan(new RelativeSizeSpan(LARGE_SCALE), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** A user's name ("" for none) followed by the text, the name in the name colour. */
    public static SpannableStringBuilder buildUserText(AuchorBean user, CharSequence text) {
        return buildText(0, defaultColor, nameOf(user), text == null || text.length() == 0 ? "" : " " + text);
    }

    static String nameOf(AuchorBean user) {
        if (user == null) {
            return "";
        }
        String name = user.getVerifiedName();
        return name == null ? "" : name;
    }
}
