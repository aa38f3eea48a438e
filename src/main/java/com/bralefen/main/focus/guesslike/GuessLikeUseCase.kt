/*
 * Builds FocusData from a feed JSON object by reading more, offset and feeds, and a null object
 * yields false, an empty offset and null feeds.
 */
package com.bralefen.main.focus.guesslike

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.FocusData

import org.json.JSONObject

fun parseGuessFun(jsonObject: JSONObject?): FocusData {
    val data = FocusData()
    data.more = jsonObject?.optBoolean("more") ?: false
    data.offset = jsonObject?.optString("offset") ?: ""
    // feeds stays null when the array is absent, and entries for which BaseFeed.fromJSON returns
    // null are dropped.
    data.feeds = jsonObject?.optJSONArray("feeds")?.let { jsonArray ->
        val list = arrayListOf<BaseFeed>()
        for (i in 0 until jsonArray.length()) {
            BaseFeed.fromJSON(jsonArray.optJSONObject(i))?.let {
                list.add(it)
            }
        }
        list
    }
    return data
}
