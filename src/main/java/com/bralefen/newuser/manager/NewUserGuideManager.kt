package com.bralefen.newuser.manager

import com.bralefen.manager.PreferenceManagerLite

/**
 * The pictures of the live room's feature guides (switching rooms, more anchors, clearing and
 * restoring the screen, zooming the video); each is the preference of its own name, empty until set.
 */
class NewUserGuideManager private constructor() {

    fun getLiveSwitchGuide(): String = guide("live_switch_guide")

    fun getMoreAnchorGuide(): String = guide("more_anchor_guide")

    fun getClearScreenGuide(): String = guide("clear_screen_guide")

    fun getRestoreClearScreenGuide(): String = guide("restore_clear_screen_guide")

    fun getVideoZoomGuide(): String = guide("video_zoom_guide")

    private fun guide(key: String): String = PreferenceManagerLite.getString(key, "") ?: ""

    companion object {
        private val INSTANCE = NewUserGuideManager()

        @JvmStatic
        fun getInstance(): NewUserGuideManager = INSTANCE
    }
}
