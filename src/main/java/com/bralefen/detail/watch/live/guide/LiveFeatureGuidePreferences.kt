package com.bralefen.detail.watch.live.guide

/**
 * Key-value storage that LiveFeatureGuideStore keeps its flags in; DeviceLiveFeatureGuidePreferences
 * stores them in the app's preferences.
 */
interface LiveFeatureGuidePreferences {
    fun putLong(key: String, value: Long)
    fun putString(key: String, value: String)
    fun putBoolean(key: String, value: Boolean)
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun getLong(key: String, defaultValue: Long): Long
    fun getString(key: String, defaultValue: String): String
}
