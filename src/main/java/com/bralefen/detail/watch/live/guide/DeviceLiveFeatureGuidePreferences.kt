/*
 * Implements the guide's preference interface by handing each key, value and default straight to
 * PreferenceManagerLite, with no conversion or caching in between.
 */
package com.bralefen.detail.watch.live.guide

import com.bralefen.manager.PreferenceManagerLite

/**
 * As an object it has one instance for all callers and keeps no state of its own, so reads see
 * whatever PreferenceManagerLite holds.
 */
object DeviceLiveFeatureGuidePreferences : LiveFeatureGuidePreferences {
    override fun putLong(key: String, value: Long) {
        PreferenceManagerLite.putLongPref(key, value)
    }

    override fun putString(key: String, value: String) {
        PreferenceManagerLite.putStringPref(key, value)
    }

    override fun putBoolean(key: String, value: Boolean) {
        PreferenceManagerLite.putBooleanPref(key, value)
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return PreferenceManagerLite.getBooleanPref(key, defaultValue)
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return PreferenceManagerLite.getLongPref(key, defaultValue)
    }

    override fun getString(key: String, defaultValue: String): String {
        return PreferenceManagerLite.getString(key, defaultValue)
    }
}
