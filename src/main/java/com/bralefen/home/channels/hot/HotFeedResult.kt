package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.BaseFeed

/**
 * One page of the hot feed: whether there is [more], the [offset] of the next page, the [feeds]
 * to show, whether the server put the list in the recommendation position ([lookMyself]), the
 * settings name it used, and [noFilter] (the feeds were appended without dropping repeats).
 */
data class HotFeedResult(
    val more: Boolean,
    val offset: String?,
    val feeds: List<BaseFeed>,
    val lookMyself: Boolean = false,
    val settingsName: String? = null,
    val noFilter: Boolean = false,
)
