/*
 * Whitelist and blacklist of lowercased strings, deduplicated into sets; a missing object or array
 * gives an empty set.
 */
package com.bralefen.manager

import org.json.JSONObject

internal data class ListRule(
    val whitelist: Set<String>,
    val blacklist: Set<String>,
) {
    companion object {
        fun fromJson(json: JSONObject?): ListRule =
            ListRule(
                whitelist = json?.optJSONArray("whitelist")?.toStringList()?.map { it.lowercase() }?.toSet() ?: emptySet(),
                blacklist = json?.optJSONArray("blacklist")?.toStringList()?.map { it.lowercase() }?.toSet() ?: emptySet(),
            )
    }
}
