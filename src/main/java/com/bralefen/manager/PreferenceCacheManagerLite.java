package com.bralefen.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralefen.base.BaseApplication;

/**
 * Cached values that are not settings (last room, tips seen, counters), kept in their own shared
 * preferences file "cache_preferences". Getters return the given default ("" for strings) when a
 * key is missing.
 */
public class PreferenceCacheManagerLite {

    private static SharedPreferences prefs() {
        return BaseApplication.getContext().getSharedPreferences("cache_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void setString(String key, String value) {
        putString(key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
