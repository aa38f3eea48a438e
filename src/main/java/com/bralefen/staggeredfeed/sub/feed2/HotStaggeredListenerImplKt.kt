package com.bralefen.staggeredfeed.sub.feed2

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.PkFeed2024
import com.bralefen.bean.feed.TopCarouselFeed
import com.bralefen.bean.feed.VoiceRoomFeed2026

/**
 * Expands carousel-style feeds into their individual items.
 */
fun Collection<BaseFeed>.flattenCarouselFeeds(): List<BaseFeed> =
    flatMap { feed ->
        when (feed) {
            is TopCarouselFeed -> feed.carouselFeeds.orEmpty()
            is PkFeed2024 -> feed.carousel_feeds.toList()
            is VoiceRoomFeed2026 -> feed.carousel_feeds.toList()
            else -> listOf(feed)
        }
    }
