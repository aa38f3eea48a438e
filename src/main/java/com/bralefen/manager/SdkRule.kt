/*
 * Builds an SDK version range and an excluded-version set from a JSON object. A null object or a
 * missing key falls back to an unbounded Int.MIN_VALUE..Int.MAX_VALUE range and an empty
 * blacklist.
 */
package com.bralefen.manager

import org.json.JSONObject

/**
 * SDK 的一些配置
 * {
 *      "min": 3,
 *      "max": 23,
 *      "blacklist": [8, 15, 19]
 * }
 */
internal data class SdkRule(
    val min: Int, val max: Int, private val blacklist: Set<Int>
) {
    companion object {
        fun fromJson(json: JSONObject?): SdkRule {
            return SdkRule(
                min = json?.optInt("min", Int.MIN_VALUE) ?: Int.MIN_VALUE,
                max = json?.optInt("max", Int.MAX_VALUE) ?: Int.MAX_VALUE,
                blacklist = json?.optJSONArray("blacklist")?.toIntList()?.toSet() ?: emptySet()
            )
        }
    }
}
