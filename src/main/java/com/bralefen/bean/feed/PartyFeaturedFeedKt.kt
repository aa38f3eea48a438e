/*
 * Reads a JSON string field as empty when the key is missing or null, because optString alone
 * gives "null" for a JSON null.
 */
package com.bralefen.bean.feed

import org.json.JSONObject

internal fun JSONObject.stringOrEmpty(key: String) =
    if (isNull(key)) "" else optString(key, "")
