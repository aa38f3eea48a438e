package com.bralefen.ab

import com.bralefen.manager.PreferenceManagerLite

/**
 * The login-in-the-live-room experiment: whether it is on (a dialog-style login over a live keeps
 * the page playing) and how long a declined login waits before the page gives up. Both are
 * preferences of their own names; the experiment is off until set.
 */
object FinderABManager {
    @JvmStatic
    fun isEnabled(): Boolean = PreferenceManagerLite.getBooleanPref("finder_ab_enabled", false)

    /** Seconds a declined login waits; 3 until set. */
    @JvmStatic
    fun getDelaySeconds(): Int = PreferenceManagerLite.getInt("finder_ab_delay_seconds", 3)
}
