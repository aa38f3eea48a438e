/*
 * Holds one provider's app ID, token, encode value and private map key read from JSON, each
 * defaulting to an empty string.
 */
package com.bralefen.rtc.info

import org.json.JSONObject

class RtcRoleSetting(json: JSONObject) {
    val appId = json.optString("app_id", "")
    val token = json.optString("token", "")
    private val encode = json.optString("encode", "")
    val privateMapKey = json.optString("private_map_key", "")

    /**
     * Only app_id and token are checked; encode and private_map_key may be empty.
     */
    fun isValid(): Boolean {
        return appId.length > 0 && token.length > 0
    }

    // Secrets are masked so that logging this object does not leak them
    override fun toString() =
            "RtcRoleSetting(appId='$appId', token='${if (token.isEmpty()) "" else "***"}', encode='$encode', privateMapKey='${if (privateMapKey.isEmpty()) "" else "***"}')"
}
