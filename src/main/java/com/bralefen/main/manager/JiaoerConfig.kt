package com.bralefen.main.manager

import com.bralefen.config.BaseControlConfig

/** The jiaoer feature's settings (a JSON value kept under its preference). */
object JiaoerConfig : BaseControlConfig() {

    @Volatile
    private var config: String = "{}"

    override fun getPreferenceKey(): String = "jiaoer_config"

    override fun onConfigChanged(value: String) {
        config = value
    }
}
