/*
 * Holds the client audio switch config for the select feed, parsed from JSON, with a built-in
 * default.
 */
package com.bralefen.detail.watch.simple

import androidx.annotation.Keep

/**
 * 选项Feed的客户端听指开关配置
 */
@Keep
data class SelectFeedAudioSwitch(
    val isOn: Int?, // 0-关闭；1-开启
    val autoStyleDuration: Int?, // 风格自动停留时间
    val autoEnterDuration: Int? // enter自动停留时间
) {

    companion object {
        private val defaultConfig = SelectFeedAudioSwitch(
            isOn = 1,
            autoStyleDuration = 5,
            autoEnterDuration = 3
        )

        fun getDefaultConfig() = defaultConfig

    }

    /**
     * Only an isOn of 1 counts as on; null, 0 or any other value means off.
     */
    val audioOn: Boolean
        get() {
            return isOn != null && isOn == 1
        }

}
