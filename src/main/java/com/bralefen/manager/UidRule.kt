/*
 * Parses a JSON object into a UID whitelist and a UID blacklist of strings. A null object or an
 * absent array gives an empty list for that side.
 */
package com.bralefen.manager

import org.json.JSONObject

/**
 * UID 配置，分黑名单和白名单
 * {
 *      "whitelist": ["<uid>", ..],
 *      "blacklist": ["<uid>", ..]
 * }
 */
internal data class UidRule(
    val whitelist: List<String>, val blacklist: List<String>
) {
    companion object {
        fun fromJson(json: JSONObject?): UidRule {
            return UidRule(
                whitelist = json?.optJSONArray("whitelist")?.toStringList() ?: emptyList(),
                blacklist = json?.optJSONArray("blacklist")?.toStringList() ?: emptyList()
            )
        }
    }
}
