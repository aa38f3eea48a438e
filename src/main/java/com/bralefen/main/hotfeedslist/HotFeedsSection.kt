package com.bralefen.main.hotfeedslist

import com.bralefen.bean.feed.BaseFeed

/**
 * One section of the hot feeds list: its heading and its feeds.
 */
class HotFeedsSection {
    var title: String? = null
    var feeds: List<BaseFeed> = listOf()

    fun isEmpty(): Boolean = feeds.isEmpty()
}
