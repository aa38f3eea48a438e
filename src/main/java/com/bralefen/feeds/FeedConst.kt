package com.bralefen.feeds

import com.bralefen.manager.PreferenceManagerLite

/**
 * Written for the build: the first commit lacks it. The switches of the new-user live entry
 * (main/newuserhelper/EnterLiveNewUserHelper): nothing sets them, so each reads a preference of its
 * own name and is off by default.
 */
object FeedConst {
    @JvmStatic
    fun isAutoWatchEnabled(): Boolean = PreferenceManagerLite.getBooleanPref("isAutoWatchEnabled", false)

    @JvmStatic
    fun isNewUserLiveEnabled(): Boolean = PreferenceManagerLite.getBooleanPref("isNewUserLiveEnabled", false)
}
