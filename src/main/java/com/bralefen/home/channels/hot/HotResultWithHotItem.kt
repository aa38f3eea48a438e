package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.BaseFeed

/**
 * A page of the hot feed together with the list items built from its feeds (same order, one item
 * per kept feed).
 */
data class HotResultWithHotItem(val hotResult: HotFeedResult, val hotItems: List<HotItem>) {
    val more: Boolean get() = hotResult.more
    val offset: String? get() = hotResult.offset
    val feeds: List<BaseFeed> get() = hotResult.feeds
}
