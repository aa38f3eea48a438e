package com.bralefen.home.channels.hot

import com.bralefen.bean.ListWrapper
import com.bralefen.bean.feed.BaseFeed

/**
 * DynamicFeedResult
 */
data class DynamicFeedResult(
    val more: Boolean,
    val offset: String?,
    val feeds: List<BaseFeed>
) : ListWrapper<BaseFeed>(more, offset, feeds)
