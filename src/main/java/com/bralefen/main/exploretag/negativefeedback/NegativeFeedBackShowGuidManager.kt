/*
 * Decides whether to show the negative-feedback guide: only for logged-in users, and only while
 * the in-memory flag and the stored preference (default true) both allow it.
 */
package com.bralefen.main.exploretag.negativefeedback

import com.bralefen.manager.PreferenceManager
import com.bralefen.user.UserUtils

object NegativeFeedBackShowGuidManager {

    private const val showGuidSpKey = "should_show_negative_feedback_guid_sp_key"

    private var shouldShow = true

    fun setShouldShow(shouldShow: Boolean) {
        NegativeFeedBackShowGuidManager.shouldShow = shouldShow
        PreferenceManager.setBoolean(showGuidSpKey, shouldShow)
    }

    fun shouldShowGuide(): Boolean {
        return shouldShow && UserUtils.isLogin() && PreferenceManager.getBoolean(showGuidSpKey, true)
    }
}
