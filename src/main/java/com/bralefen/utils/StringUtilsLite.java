package com.bralefen.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * String helpers of the base layer: resource strings (formatted with arguments), truncation,
 * URL checks, colour and map parsing.
 */
public class StringUtilsLite {

    private static Resources resources() {
        Context context = BaseApplication.getContext();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    /** The string resource, formatted with args when there are any. */
    public static String getString(int resId, Object... args) {
        if (args == null || args.length == 0) {
            return resources().getString(resId);
        }
        return resources().getString(resId, args);
    }

    public static String formatString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Cuts text to at most max characters; with ellipsis the cut text ends with "...". When
     * countWide is true, a character outside ASCII counts as two.
     */
    public static String truncate(String text, int max, boolean ellipsis, boolean countWide) {
        if (text == null) {
            return "";
        }
        int width = 0;
        for (int index = 0; index < text.length(); ) {
            int cp = text.codePointAt(index);
            width += countWide && cp > 0x7f ? 2 : 1;
            if (width > max) {
                return text.substring(0, index) + (ellipsis ? "..." : "");
            }
            index += Character.charCount(cp);
        }
        return text;
    }

    public static String truncate(String text, int max, boolean ellipsis) {
        return truncate(text, max, ellipsis, false);
    }

    public static String ellipsize(String text, int max, boolean ellipsis, boolean countWide) {
        return truncate(text, max, ellipsis, countWide);
    }

    public static String ellipsize(String text, int max, boolean ellipsis) {
        return truncate(text, max, ellipsis, false);
    }

    /** The part after the last separator ("" when there is none). */
    public static String getSuffix(String text, char separator) {
        if (text == null) {
            return "";
        }
        int index = text.lastIndexOf(separator);
        return index < 0 ? "" : text.substring(index + 1);
    }

    /** A colour such as "#ff0000" or "#80ff0000"; defaultColor when empty or not a colour. */
    public static int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    /** A JSON object of numbers as a map; null when the text is empty or not such an object. */
    public static HashMap<String, Long> parseLongMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            HashMap<String, Long> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.getLong(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    /** http or https address with a host. */
    public static boolean isUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        Uri uri = Uri.parse(text.trim());
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && !TextUtils.isEmpty(uri.getHost());
    }

    public static boolean isValidUrl(String text) {
        return isUrl(text) || isSchemeUrl(text);
    }

    /** An address in the app's own scheme (bralefen://...). */
    public static boolean isSchemeUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return "bralefen".equalsIgnoreCase(Uri.parse(text.trim()).getScheme());
    }

    /** Shows text with the characters [start, end) in sizeDp. */
    public static void setTextSizeSpan(TextView view, String text, int start, int end, int sizeDp) {
        if (view == null || text == null) {
            return;
        }
        SpannableString span = new SpannableString(text);
        int s = Math.max(0, Math.min(start, text.length()));
        int e = Math.max(s, Math.min(end, text.length()));
        span.setSpan(new AbsoluteSizeSpan(sizeDp, true), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(span);
    }

    /** Mobile numbers default to mainland China. */
    public static String getDefaultMobileLocationCode() {
        return "86";
    }

    public static String getDefaultMobileLocationName() {
        return "中国大陆";
    }
}
