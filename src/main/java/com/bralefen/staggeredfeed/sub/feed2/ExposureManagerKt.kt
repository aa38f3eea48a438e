/*
 * Maps feeds to the live feeds they expose and reports each one with two calls, but only when that
 * feed allows reporting.
 */
@file:JvmName("ExposureManagerKt")

package com.bralefen.staggeredfeed.sub.feed2

import com.bralefen.bean.exposure
import com.bralefen.bean.extractVoiceRoomFeed2026LiveFeeds
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.DispatchChannelFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.TopCarouselFeed
import com.bralefen.bean.feed.VoiceRoomFeed2026

internal fun reportFeedExposure(
    liveFeed: LiveFeed,
) {
    if (liveFeed.isAllowReport()) {
        liveFeed.reportExposure()
        liveFeed.exposure()
    }
}

internal fun BaseFeed.extractLiveFeeds(): List<LiveFeed> {
    return if (this is LiveFeed) {
        listOf(this)
    } else if (this is TopCarouselFeed) {
        // Only the first carousel item counts, and only if it is a LiveFeed. A null list, an empty
        // list or a non-live first item all give an empty list.
        carouselFeeds?.firstOrNull()?.takeIf { it is LiveFeed }?.let { listOf(it as LiveFeed) }
            ?: emptyList()
    } else if (this is DispatchChannelFeed) {
        topicFeeds.firstOrNull()?.takeIf { it is LiveFeed }?.let { listOf(it as LiveFeed) }
            ?: emptyList()
    } else if (this is VoiceRoomFeed2026) {
        extractVoiceRoomFeed2026LiveFeeds()
    } else {
        emptyList()
    }
}
