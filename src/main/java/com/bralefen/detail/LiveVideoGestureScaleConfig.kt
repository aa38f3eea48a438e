/*
 * Holds gesture zoom and brightness limits and a uid blacklist, filled from JSON by loadFromJson
 * and read through the public properties and isUidAllowed. Loading clamps each number to the range
 * in its doc comment, and a null object or any exception restores the reset() defaults.
 */
package com.bralefen.detail

import org.json.JSONObject

class LiveVideoGestureScaleConfig {
    private var enabled: Boolean = true

    /** 最大缩放倍数（>=1） */
    var maxScale: Float = 1.5f
        private set

    /** 最大亮度（0~1） */
    var maxBrightness: Float = 1.0f
        private set

    /** 亮度系数（>=0） */
    var brightnessCoefficient: Float = 0f
        private set

    /** uid 黑名单 */
    private var uidBlacklist: Set<String> = emptySet()

    /**
     * A disabled config rejects every uid. When enabled, a null or blank uid passes, and otherwise
     * the trimmed uid must be absent from the blacklist, so " 42 " is checked as "42".
     */
    fun isUidAllowed(uid: String?): Boolean {
        if (!enabled) return false
        val u = uid?.trim().orEmpty()
        if (u.isEmpty()) return true
        return !uidBlacklist.contains(u)
    }

    fun loadFromJson(json: JSONObject?) {
        if (json == null) {
            reset()
            return
        }
        try {
            enabled = json.optBoolean("enable", true)
            // Values below 1 are raised to 1, so 0.8 becomes 1.0.
            maxScale = kotlin.math.max(1f, json.optDouble("max_scale", 1.5).toFloat())
            // NaN or infinite input falls back to 1.0 before clamping, so 2.5 becomes 1.0 and -0.3
            // becomes 0.
            maxBrightness = json.optDouble("max_brightness", 1.0).let { value ->
                (if (value.isInfinite() || value.isNaN()) 1.0 else value).toFloat()
            }.coerceIn(0f, 1f)
            brightnessCoefficient = json.optDouble("brightness_coefficient", 0.0).let { value ->
                (if (value.isInfinite() || value.isNaN()) 0.0 else value).toFloat().coerceAtLeast(0f)
            }
            val blacklistRaw = json.optString("uid_blacklist")
            // Blank pieces are dropped, so "a, ,b," yields {"a", "b"}.
            uidBlacklist = blacklistRaw.split(",").mapNotNull { it.trim().takeIf { trimmed -> trimmed.isNotEmpty() } }.toSet()
        } catch (e: Exception) {
            reset()
        }
    }

    fun reset() {
        enabled = true
        maxScale = 1.5f
        maxBrightness = 1.0f
        brightnessCoefficient = 0f
        uidBlacklist = emptySet()
    }

    companion object
}
