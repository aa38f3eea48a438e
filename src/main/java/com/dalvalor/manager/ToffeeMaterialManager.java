package com.dalvalor.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralefen.env.AppEnvLite;

/** The material panel's stored texts (list answers, categories), in a preference file of its own. */
public class ToffeeMaterialManager {
    private static final String PREFS = "toffee_material";

    private static SharedPreferences prefs() {
        return AppEnvLite.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }
}
