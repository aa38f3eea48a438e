package com.qihoo.qchat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the chat SDK in the app's preferences: one shared file, and one file per user for
 * the values that belong to an account (long-link token, sync dates).
 */
public class SPUtils {

    private static final String FILE = "qchat_sp";

    private static SharedPreferences prefs(Context context, String userId) {
        String name = userId == null ? FILE : FILE + "_" + userId;
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getString(context, null, key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        setString(context, null, key, value);
    }

    public static String getString(Context context, String userId, String key, String defValue) {
        if (context == null) return defValue;
        return prefs(context, userId).getString(key, defValue);
    }

    public static void setString(Context context, String userId, String key, String value) {
        if (context == null) return;
        prefs(context, userId).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String userId, String key, long defValue) {
        if (context == null) return defValue;
        return prefs(context, userId).getLong(key, defValue);
    }

    public static void setLong(Context context, String userId, String key, long value) {
        if (context == null) return;
        prefs(context, userId).edit().putLong(key, value).apply();
    }
}
