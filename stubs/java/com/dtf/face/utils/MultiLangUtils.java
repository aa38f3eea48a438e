package com.dtf.face.utils;

import android.content.Context;
import java.util.Map;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class MultiLangUtils {
    public static String setCustomText(int arg0, String arg1) { return null; }
    public static void loadLanguage(Context arg0) {}
    public static void release() {}
    /** The text for the key in the set language: the app's own string. */
    public static String getString(Context context, String key, int resId) { return context == null ? null : context.getString(resId); }
    public static void setLanguageParams(Map<String,Object> arg0, String arg1) {}
}
