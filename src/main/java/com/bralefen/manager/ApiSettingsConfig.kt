/*
 * Holds keyboard-delay settings parsed from cloud control and forwards the h5UrlReset JSON to
 * FeatureSwitch. onConfigChanged overwrites the fields, with defaults for missing keys, and the
 * getters call ensureLoaded before reading them.
 */
package com.bralefen.manager

import com.engine.logfile.LogManagerLite
import com.bralefen.config.BaseControlConfig

import org.json.JSONObject

object ApiSettingsConfig : BaseControlConfig() {
    private var keyboardDelayTime = 50L//键盘延时
    private var useKeyboardDelay = true//是否启用键盘延时，默认启用


    private var h5ResetWaitTime: Long = 500L // h5重置等待时间
    override fun getPreferenceKey(): String = "api_settings_save_key"

    override fun onConfigChanged(value: String) {
        try {
            val jsonObject = JSONObject(value)
            // A missing key gives the same 50 ms default as the initializer, so an empty JSON
            // object resets the delay.
            keyboardDelayTime =
                jsonObject.optLong("android16KeyboardDelayTime", 50L) //键盘延时默认50
            useKeyboardDelay = jsonObject.optBoolean("useKeyboardDelay", true)
            val h5UrlReset = jsonObject.optString("h5UrlReset", "")
            // The nested config is parsed by FeatureSwitch, which silently drops it if it is
            // unparsable or fails validation.
            FeatureSwitch.addConfig("h5UrlReset", h5UrlReset)
            h5ResetWaitTime = jsonObject.optLong("h5ResetWaitTime", 500L)

            LogManagerLite.getInstance()
                .log(
                    TAG,
                    "setControl，android16KeyboardDelayTime：$keyboardDelayTime，useKeyboardDelay:$useKeyboardDelay,h5ResetWaitTime:$h5ResetWaitTime"
                )
        } catch (e: Exception) {
            e.printStackTrace()
            // If the JSON itself cannot be parsed, no field is assigned and earlier values remain.
            LogManagerLite.getInstance().log(TAG, "setControl，解析异常$value")
        }
    }

    fun getKeyboardDelayTime(): Long {
        ensureLoaded()
        return keyboardDelayTime
    }

    fun isUseKeyboardDelay(): Boolean {
        ensureLoaded()
        return useKeyboardDelay
    }

    private const val TAG = "ApiSettingsConfig"
}
