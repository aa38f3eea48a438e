/*
 * Reads the live video enhancement settings from a JSON string stored in preferences, plus a
 * separately stored user switch. The JSON string is fetched again on every call. A blank string,
 * unparsable JSON or absent keys fall back to defaults: ENABLED_ALL options and the module
 * enabled. The user switch is independent of the JSON config.
 */
package com.bralefen.detail.watch.live.biz.enhance

import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.video_render.engine.enhance.VideoEnhanceOptions
import org.json.JSONObject

object LiveVideoEnhanceConfig {

    private const val CONFIG_KEY = "watch_live_video_enhance_config"
    private const val USER_ENABLED_KEY = "watch_live_video_enhance_user_enabled"

    /**
     * An empty string means nothing is stored, and callers treat it as "use defaults".
     */
    private fun getConfigJson(): String {
        return PreferenceManagerLite.getStringPrefWithDefault(CONFIG_KEY, "")
    }

    /**
     * Numbers count as true only if their integer part is 1 (1.9 gives true, 2 gives false).
     * Strings count as true for "1", "true" or "on", ignoring case, so "0" gives false. Any other
     * type, such as JSON null, gives defaultValue.
     */
    private fun JSONObject.parseBooleanOption(
        key: String,
        defaultValue: Boolean
    ): Boolean {
        if (!has(key)) {
            return defaultValue
        }

        return when (val value = opt(key)) {
            is Boolean -> value
            is Number -> value.toInt() == 1
            is String -> value == "1" || value.equals("true", true) || value.equals("on", true)
            else -> defaultValue
        }
    }

    fun getOptions(): VideoEnhanceOptions {
        val defaultOptions = VideoEnhanceOptions.ENABLED_ALL
        val configJson = getConfigJson()
        if (configJson.isBlank()) {
            return defaultOptions
        }

        // Any parse exception discards the whole config and returns ENABLED_ALL unchanged.
        return runCatching {
            val json = JSONObject(configJson)
            val denoiseEnabled = json.parseBooleanOption("denoise_on", defaultOptions.denoiseEnabled)
            val srEnabled = json.parseBooleanOption("sr_on", defaultOptions.srEnabled)
            val extraSharpenEnabled = json.parseBooleanOption("extra_on", defaultOptions.extraSharpenEnabled)
            // optDouble keeps the default match when the key is missing or not numeric.
            val match = json.optDouble("match", defaultOptions.match.toDouble()).toFloat()
            VideoEnhanceOptions(
                denoiseEnabled = denoiseEnabled,
                srEnabled = srEnabled,
                extraSharpenEnabled = extraSharpenEnabled,
                match = match
            ).clampMatch()
        }.getOrDefault(defaultOptions)
    }

    fun isModuleEnabled(): Boolean {
        val configJson = getConfigJson()
        if (configJson.isBlank()) {
            return true
        }
        // The module stays on when "module_enable" is missing or the JSON fails to parse.
        return runCatching {
            JSONObject(configJson).parseBooleanOption("module_enable", true)
        }.getOrDefault(true)
    }

    fun isUserEnabled(): Boolean {
        // Defaults to true when the user has never set it.
        return PreferenceManagerLite.getBooleanPref(USER_ENABLED_KEY, true)
    }

    fun setUserEnabled(enable: Boolean) {
        PreferenceManagerLite.putBooleanPref(USER_ENABLED_KEY, enable)
    }
}
