package com.bralefen.detail

import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserUtilsLite
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Counts how often a guide of the live room has been shown, in the app's preferences, so that each
 * guide is shown at most a given number of times. A guide's key is its prefix, followed by the
 * signed-in user's uid when the count is per user; with perDay the count starts again each day.
 */
object LiveRoomGuideHelper {

    private const val DAY_SUFFIX = "_day"

    fun canShow(prefix: String, perUser: Boolean?, maxTimes: Int, perDay: Boolean): Boolean {
        val key = key(prefix, perUser)
        if (perDay && PreferenceManagerLite.getString(key + DAY_SUFFIX, "") != today()) {
            return maxTimes > 0
        }
        return PreferenceManagerLite.getIntPref(key, 0) < maxTimes
    }

    fun markShown(prefix: String, perUser: Boolean?) {
        val key = key(prefix, perUser)
        val day = today()
        val count = if (PreferenceManagerLite.getString(key + DAY_SUFFIX, "") == day) {
            PreferenceManagerLite.getIntPref(key, 0)
        } else {
            0
        }
        PreferenceManagerLite.putIntPref(key, count + 1)
        PreferenceManagerLite.putStringPref(key + DAY_SUFFIX, day)
    }

    private fun key(prefix: String, perUser: Boolean?): String =
        if (perUser == true) prefix + (UserUtilsLite.getUserId() ?: "") else prefix

    private fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
}
