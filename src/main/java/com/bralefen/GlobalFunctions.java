package com.bralefen;

import android.content.Context;

import java.util.regex.Pattern;

/** App-wide helpers on top of {@link GlobalFunctionsLite}: the app folder and comment text. */
public class GlobalFunctions extends GlobalFunctionsLite {

    /** An emoticon code in a message, such as "[smile]". */
    private static final Pattern EXPRESSION = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);

    /** The app's internal files folder, ending with a separator. */
    public static String getAppDirPath(Context context) {
        return getAppDir(context);
    }

    /** The text without its emoticon codes, trimmed; null stays null. */
    public static String filterText(String text) {
        if (text == null) {
            return null;
        }
        return EXPRESSION.matcher(text).replaceAll("").trim();
    }
}
