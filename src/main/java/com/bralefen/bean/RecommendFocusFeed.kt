/*
 * Parses a titled group of feeds from JSON. fromJSON reads type and title, then fills recommends
 * from the feeds array through BaseFeed.fromJSON.
 */
package com.bralefen.bean

import com.bralefen.bean.feed.BaseFeed

import java.util.ArrayList

import org.json.JSONObject

class RecommendFocusFeed : BaseFeed() {
    var recommends: List<BaseFeed>? = null

    var name: String? = null

    override fun filterLiveFeed(): Boolean {
        return true
    }

    companion object {
        fun fromJSON(jsonObject: JSONObject): RecommendFocusFeed? {
            val feed = RecommendFocusFeed()
            feed.type = jsonObject.optInt("type")
            feed.name = jsonObject.optString("title")
            val feeds = jsonObject.optJSONArray("feeds")

            // With five or fewer entries the whole feed becomes null, not just empty.
            if (feeds == null || feeds.length() < 6) {
                return null
            }
            if (feeds.length() > 0) {
                val list = ArrayList<BaseFeed>()
                val len = feeds.length()
                for (i in 0 until len) {
                    // Entries that parse to null are skipped, so recommends can still end up with
                    // fewer than six feeds.
                    val bf = BaseFeed.fromJSON(feeds.optJSONObject(i))
                    if (bf != null) {
                        list.add(bf)
                    }
                }
                feed.recommends = list
            }

            return feed
        }
    }
}
