/*
 * Keeps the ten latest live feeds in one process-wide list, evicting the oldest, and finds them by
 * relateid.
 */
package com.bralefen.detail.watch.live

import com.bralefen.bean.feed.LiveFeed
import java.util.LinkedList

object LiveWatchFeedCache {
    private val cache = LinkedList<LiveFeed>()

    fun add(relateId: String?, feed: LiveFeed?) {
        if (relateId.isNullOrEmpty() || feed == null) {
            return
        }
        // The id is only checked; duplicates are kept and find returns the oldest match.
        cache.add(feed)
        if (cache.size > 10) {
            cache.pop()
        }

    }

    fun find(relateId: String?): LiveFeed? {
        return cache.find { it.relateid == relateId }
    }
}
