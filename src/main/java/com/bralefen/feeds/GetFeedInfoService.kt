/*
 * Network service that fetches one feed and parses the response with FocusFeedParser into a
 * BaseFocusFeed. Param fills the request map: relateid is always sent, flush only when it equals
 * "1", and privacy only when it is non-null and non-empty.
 */
package com.bralefen.feeds

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.kotlin.Params
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

object GetFeedInfoService : LiveServiceNetX<BaseFocusFeed, Params>(HttpConstant.FEED.GetFeed,
        {
            BaseFocusFeed.FocusFeedParser().parse(it)
        },
        BaseFocusFeed::class.java) {
    val instance: GetFeedInfoService = this

    data class Param(private val relateid: String,
                     private val flush: String? = null,
                     private val privacy: String? = null) : Params() {
        init {
            map["relateid"] = relateid
            if (flush == "1") {
                map["flush"] = flush
            }
            if (privacy != null && privacy.isNotEmpty()) {
                map["privacy"] = privacy
            }
        }

        companion object
    }
}
