package com.bralefen.nearby.explore

import com.bralefen.bean.ActivityBannerFeed
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.bean.feed.LiveFeed

/**
 * An item of the nearby discovery list, made from a section of the page's answer: a small or big
 * live card, a picture, or an ad. [ids] are the relate ids of the feeds the item shows.
 */
sealed class SealedNearbyExploreItem {

    abstract fun ids(): List<String>

    /** A live feed as a card shows it; showCity tells whether the card shows the anchor's city. */
    data class NearbyLive(val feed: LiveFeed, val showCity: Boolean) {
        /** The feed under the name the view model reads it by. */
        val liveFeed: LiveFeed? get() = feed
    }

    data class LiveSmall(val live: NearbyLive) : SealedNearbyExploreItem() {
        val feedItem: NearbyLive get() = live

        override fun ids(): List<String> = listOfNotNull(live.feed.relateid)
    }

    /** A big live card; myCity is the user's own city. */
    data class LiveBig(val live: NearbyLive, val myCity: String) : SealedNearbyExploreItem() {
        val feedItem: NearbyLive get() = live

        override fun ids(): List<String> = listOfNotNull(live.feed.relateid)
    }

    data class Picture(val feed: ImageFeed, val showCity: Boolean) : SealedNearbyExploreItem() {
        override fun ids(): List<String> = listOfNotNull(feed.relateid)
    }

    /** An ad: its picture and the address it opens. */
    data class Ads(val background: String, val url: String) : SealedNearbyExploreItem() {
        /** The address a tap opens. */
        val schema: String get() = url

        override fun ids(): List<String> = emptyList()
    }

    /** The page's banner (its "banner" section); a tap opens [schema]. */
    data class Banner(val banner: ActivityBannerFeed) : SealedNearbyExploreItem() {
        val schema: String get() = banner.target ?: ""

        override fun ids(): List<String> = listOfNotNull(banner.relateid)
    }

    /** A row of one big and two small live cards. */
    data class Row1With2(val liveFeeds: List<LiveFeed>) : SealedNearbyExploreItem() {
        override fun ids(): List<String> = liveFeeds.mapNotNull { it.relateid }
    }

    /** A row of two small live cards and one big. */
    data class Row2With1(val liveFeeds: List<LiveFeed>) : SealedNearbyExploreItem() {
        override fun ids(): List<String> = liveFeeds.mapNotNull { it.relateid }
    }
}
