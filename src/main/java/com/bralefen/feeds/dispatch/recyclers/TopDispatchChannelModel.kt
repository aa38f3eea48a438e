/*
 * Groups a duration, a mask URL, the top feed items and the live feeds; the adapter reads only
 * feeds.
 */
package com.bralefen.feeds.dispatch.recyclers

import com.bralefen.bean.feed.LiveFeed

data class TopDispatchChannelModel(
        val duration: Int,
        val maskUrl: String,
        val feeds: List<TopDispatchItem>,
        val liveFeeds: List<LiveFeed>
)
