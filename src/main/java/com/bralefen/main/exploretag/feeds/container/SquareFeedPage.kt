/*
 * One page of feeds with an optional offset and a flag for more pages.
 */
package com.bralefen.main.exploretag.feeds.container

import com.bralefen.bean.feed.BaseFeed

data class SquareFeedPage(
    val feeds: List<BaseFeed>,
    val offset: String?,
    val more: Boolean,
)
