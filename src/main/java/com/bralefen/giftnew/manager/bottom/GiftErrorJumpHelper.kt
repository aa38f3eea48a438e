package com.bralefen.giftnew.manager.bottom

import org.json.JSONObject

/**
 * The page a refused gift send (errno 403) leads to: "jump_url" of the answer's data, or null when
 * the answer names none.
 */
fun getJumpUrl(result: JSONObject?): String? {
    val url = result?.optJSONObject("data")?.optString("jump_url")
    return if (url.isNullOrEmpty()) null else url
}
