package com.bralefen.feeds.watched

import com.bralefen.bean.feed.BaseFeed

/**
 * The feeds of a new page that are not shown yet: a feed whose relateid is among [shown] is
 * dropped, and so is a repeat within the page. Feeds without a relateid are all kept. The order of
 * [feeds] stays.
 */
fun filterDuplicateFeeds(shown: List<BaseFeed>, feeds: List<BaseFeed>): List<BaseFeed> {
    val ids = shown.mapNotNullTo(HashSet()) { it.relateid?.takeIf { id -> id.isNotEmpty() } }
    return feeds.filter { feed ->
        val id = feed.relateid
        id.isNullOrEmpty() || ids.add(id)
    }
}
