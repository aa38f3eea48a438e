/*
 * Builds a FocusData from a JSON page, reading its more flag, its offset and its feeds array.
 * Objects with type 1 are parsed as PalRoomItemLiveFeed, and every other object goes through
 * BaseFeed.fromJSON. Entries that are not objects, or whose parser returns null, are skipped. A
 * null input gives more false, offset empty and feeds null.
 */
package com.bralefen.staggeredfeed.sub.audio.palroom

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.PalRoomItemLiveFeed
import org.json.JSONObject

fun parseFocusData(jsonObject: JSONObject?): FocusData {
    val focusData = FocusData()
    val more = jsonObject?.optBoolean("more") ?: false
    val offset = jsonObject?.optString("offset") ?: ""
    focusData.more = more
    focusData.offset = offset
    val feedArray = jsonObject?.optJSONArray("feeds")
    if (feedArray != null) {
        val feeds =
            mutableListOf<BaseFeed>()
        val len = feedArray.length()
        for (i in 0 until len) {
            val obj = feedArray.optJSONObject(i)
            if (obj != null) {
                val feedType = obj.optInt("type")
                if (feedType == 1) {
                    PalRoomItemLiveFeed.CREATOR.fromJSON(obj)?.let {
                        feeds.add(it)
                    }
                } else {
                    BaseFeed.fromJSON(feedArray.optJSONObject(i))?.let {
                        feeds.add(it)
                    }
                }
            }
        }
        focusData.feeds = feeds
    } else {
        // A missing feeds array leaves feeds null, while a present but empty array gives an empty
        // list.
        focusData.feeds = null
    }
    return focusData
}
