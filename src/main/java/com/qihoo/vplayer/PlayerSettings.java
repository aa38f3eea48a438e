package com.qihoo.vplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralefen.env.AppEnvLite;

/** The player's own settings (the window brightness it was left at). */
final class PlayerSettings {

    private PlayerSettings() {
    }

    private static SharedPreferences prefs() {
        return AppEnvLite.getContext().getSharedPreferences("vplayer_settings", Context.MODE_PRIVATE);
    }

    static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    static void putInt(String key, int value) {
        prefs().edit().putLong(key, value).apply();
    }
}
