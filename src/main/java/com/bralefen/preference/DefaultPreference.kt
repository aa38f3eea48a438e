package com.bralefen.preference

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's default shared preferences (the file Android names after the package), read and
 * written by key.
 */
object DefaultPreference {

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    /** The stored text under key, or defaultValue when nothing is stored there. */
    fun getString(context: Context, key: String, defaultValue: String?): String? =
        preferences(context).getString(key, defaultValue)

    /** Stores value under key (written in the background). */
    fun putString(context: Context, key: String, value: String?) {
        preferences(context).edit().putString(key, value).apply()
    }
}
