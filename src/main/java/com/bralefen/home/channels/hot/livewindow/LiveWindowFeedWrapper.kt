package com.bralefen.home.channels.hot.livewindow

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.home.channels.hot.LiveWindow
import com.bralefen.home.channels.hot.LiveWindowFeedParam

/**
 * The recommended list of a live window: the window's feed, the list that starts with it, the
 * params of the next page, whether there is one, and the window.
 */
data class LiveWindowFeedWrapper(
    val feed: LiveFeed,
    val feeds: List<LiveFeed>,
    val param: LiveWindowFeedParam,
    val more: Boolean,
    val window: LiveWindow,
)
