package com.bralefen.home.channels.hot

import com.bralefen.bean.ListWrapper
import com.bralefen.bean.feed.BaseFeed

/**
 * One page of a user's works.
 */
data class WorkFeedResult(
    val isMore: Boolean,
    val offset: String?,
    val feeds: List<BaseFeed>
) : ListWrapper<BaseFeed>(isMore, offset, feeds)
