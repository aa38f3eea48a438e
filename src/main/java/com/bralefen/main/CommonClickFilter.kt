package com.bralefen.main

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import com.bralefen.utils.ActivityJumpUtils

/**
 * Opens feeds tapped in the feed lists; a second tap within [MIN_CLICK_INTERVAL] ms of the last
 * accepted one is dropped, so a double tap opens one screen.
 */
object CommonClickFilter {
    const val MIN_CLICK_INTERVAL = 600L

    private var lastClickTime = 0L

    /** True (and the tap is dropped) when the last accepted tap was less than the interval ago. */
    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true
        }
        lastClickTime = now
        return false
    }

    /** Opens the feed relateId from the page [from]; nothing for an empty id or a fast repeat. */
    @JvmStatic
    fun onFeedClick(context: Context, relateId: String?, from: String?) {
        if (relateId.isNullOrEmpty() || context !is Activity || isFastClick()) {
            return
        }
        ActivityJumpUtils.jumpVideo(context, relateId)
    }
}
