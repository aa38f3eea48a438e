package com.bralefen.main.manager

import com.bralefen.config.BaseControlConfig

/** The gift panel's progress row on the right (a JSON value kept under its preference). */
object GiftPanelProgressRightConfig : BaseControlConfig() {

    @Volatile
    private var config: String = "{}"

    override fun getPreferenceKey(): String = "gift_panel_progress_right_config"

    override fun onConfigChanged(value: String) {
        config = value
    }
}
