/*
 * Holds one stream's settings, which parse fills key by key from a JSON object, overwriting every
 * field on each call.
 */
package com.bralefen.bean

import org.json.JSONObject

class LiveStreamInfoBean {
    var id: String? = null
    var live_id: String? = null
    var title: String? = null
    var sn: String? = null
    var width = 0
    var height = 0
    var bit_rate = 0
    var fps = 0
    var status = 0
    var videoUrl: String? = null
    var encode: String? = null
    var usign: String? = null
    var channel: String? = null

    fun parse(json: JSONObject): Boolean {
        try {
            // optString gives an empty string, not null, when a key is absent, and optInt gives 0.
            id = json.optString("id")
            live_id = json.optString("live_id")
            title = json.optString("title")
            sn = json.optString("sn")
            width = json.optInt("width")
            height = json.optInt("height")
            bit_rate = json.optInt("bit_rate")
            fps = json.optInt("fps")
            status = json.optInt("status")
            // The playback address is read from the "pull_url" key.
            videoUrl = json.optString("pull_url")
            encode = json.optString("encode")
            val relay = json.optJSONObject("relay")
            // If "relay" is absent, relay is null and usign and channel are left null.
            usign = relay?.optString("usign")
            channel = relay?.optString("channel")
            // Reached whenever no exception is thrown, however many keys were missing.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
}
