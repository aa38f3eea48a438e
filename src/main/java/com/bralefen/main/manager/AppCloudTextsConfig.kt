package com.bralefen.main.manager

import com.bralefen.config.BaseControlConfig

/** The app's texts that the cloud control sends (a JSON value kept under its preference). */
object AppCloudTextsConfig : BaseControlConfig() {

    @Volatile
    private var config: String = "{}"

    override fun getPreferenceKey(): String = "app_cloud_texts_config"

    override fun onConfigChanged(value: String) {
        config = value
    }
}
