/*
 * Turns a JSON object's "streams" array into LiveStreamInfoBean entries, keeping only elements
 * that are objects and that parse successfully.
 */
package com.bralefen.bean

import org.json.JSONObject

class LiveStreamBean {
    var streams = ArrayList<LiveStreamInfoBean>()

    fun parse(json: JSONObject): Boolean {
        // Cleared so each call replaces earlier results.
        streams.clear()
        try {
            val jsonArray = json.optJSONArray("streams")
            if (jsonArray != null && jsonArray.length() >= 1) {
                //循坏开始着接口数据
                for (i in 0..(jsonArray.length() - 1)) {
                    val jo = jsonArray.optJSONObject(i) ?: continue
                    val stream = LiveStreamInfoBean()
                    if (stream.parse(jo)) {
                        streams.add(stream)
                    }
                }
            }
            // Also true when "streams" is missing or empty.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            // Entries added before the exception stay in the list.
            return false
        }
    }
}
