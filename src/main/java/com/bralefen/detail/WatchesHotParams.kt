/*
 * Load-more parameters for the hot feed, wrapping its HotFeedParams.
 */
package com.bralefen.detail

import com.bralefen.home.channels.hot.HotFeedParams

data class WatchesHotParams(
    val hotFeedParams: HotFeedParams,
    val more: Boolean
) : WatchesListLoadMoreParams(more)
