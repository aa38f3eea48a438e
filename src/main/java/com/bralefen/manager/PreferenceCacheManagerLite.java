package com.bralefen.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralefen.env.AppEnvLite;

/**
 * Cached values that outlive the process, kept in the "cache" preferences.
 */
public class PreferenceCacheManagerLite {

	private static SharedPreferences prefs() {
		return AppEnvLite.getContext().getSharedPreferences("cache", Context.MODE_PRIVATE);
	}

	public static String getString(String key) {
		return prefs().getString(key, "");
	}

	public static void setString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}
}
