package com.bralefen.staggeredfeed.sub.feed2

import com.bralefen.bean.feed.BaseFeed

/**
 * What a staggered feed list needs to come back as it was: the offset of its next page
 * ([indexer]), whether more pages follow, and the feeds already loaded.
 */
data class StaggeredRestore(
    val indexer: String,
    val hasMore: Boolean,
    val feeds: List<BaseFeed>
)
