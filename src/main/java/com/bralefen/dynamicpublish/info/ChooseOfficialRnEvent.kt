/*
 * Carries a method name and a raw JSON string, and parses that string on demand into a VideoInfo.
 * Equality, hash and text form all use both fields, so two events match only when the name and the
 * raw string are equal.
 */
package com.bralefen.dynamicpublish.info

import org.json.JSONObject

class ChooseOfficialRnEvent(
    val methodName: String,
    private val args: String?
) {
    /**
     * Returns null when args is null or JSON parsing throws; missing keys fall back to 0 or an
     * empty string instead of failing.
     */
    fun parseVideoInfo(): VideoInfo? {
        try {
            if (args != null) {  // 检查 args 是否为空
                val videoObject =
                    JSONObject(args)  // 将 args 解析为 JSONObject

                // 从 JSONObject 中提取字段，并提供默认值以避免空指针异常
                val videoId = videoObject.optInt("videoid")
                val cover = videoObject.optString("cover")
                val mp4 = videoObject.optString("mp4")
                val duration = videoObject.optInt("duration")
                // A missing ai_text array becomes an empty list in the result below.
                val aiText: List<String>? = videoObject.optJSONArray("ai_text")?.jsonArrayToStringList()

                return VideoInfo(
                    videoid = videoId,
                    cover = cover,
                    mp4 = mp4,
                    duration = duration,
                    ai_text = aiText ?: emptyList()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 无数据或解析失败时返回 null
        return null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChooseOfficialRnEvent) return false

        if (methodName != other.methodName) return false
        if (args != other.args) return false

        return true
    }

    override fun hashCode(): Int {
        var result = methodName.hashCode()
        // A null args contributes 0, matching the null-safe comparison in equals.
        result = 31 * result + (args?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ChooseOfficialRnEvent(methodName=$methodName, args=$args)"
    }
}
