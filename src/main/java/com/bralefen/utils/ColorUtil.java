package com.bralefen.utils;

import android.graphics.Color;
import android.text.TextUtils;

/** Colours given as text by the server. */
public class ColorUtil {

    /** "#RRGGBB" or "#AARRGGBB" as a colour; -1 when the text is empty or no colour. */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return -1;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }
}
