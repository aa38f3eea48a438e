/*
 * Reads a CDN stream's sn and push URL from JSON, with each missing field defaulting to an empty
 * string.
 */
package com.bralefen.rtc.info

import org.json.JSONObject

class RtcCdnStream(json: JSONObject) {
    val sn = json.optString("sn", "")
    val pushUrl = json.optString("push_url", "")

    override fun toString(): String {
        return "RtcCdnStream(sn='$sn', pushUrl='$pushUrl')"
    }
}
