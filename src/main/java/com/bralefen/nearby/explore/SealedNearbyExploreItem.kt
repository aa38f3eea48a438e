package com.bralefen.nearby.explore

import com.bralefen.bean.feed.ImageFeed
import com.bralefen.bean.feed.LiveFeed

/**
 * An item of the nearby discovery list, made from a section of the page's answer: a small or big
 * live card, a picture, or an ad. [ids] are the relate ids of the feeds the item shows.
 */
sealed class SealedNearbyExploreItem {

    abstract fun ids(): List<String>

    /** A live feed as a card shows it; showCity tells whether the card shows the anchor's city. */
    data class NearbyLive(val feed: LiveFeed, val showCity: Boolean)

    data class LiveSmall(val live: NearbyLive) : SealedNearbyExploreItem() {
        override fun ids(): List<String> = listOfNotNull(live.feed.relateid)
    }

    /** A big live card; myCity is the user's own city. */
    data class LiveBig(val live: NearbyLive, val myCity: String) : SealedNearbyExploreItem() {
        override fun ids(): List<String> = listOfNotNull(live.feed.relateid)
    }

    data class Picture(val feed: ImageFeed, val showCity: Boolean) : SealedNearbyExploreItem() {
        override fun ids(): List<String> = listOfNotNull(feed.relateid)
    }

    /** An ad: its picture and the address it opens. */
    data class Ads(val background: String, val url: String) : SealedNearbyExploreItem() {
        override fun ids(): List<String> = emptyList()
    }
}
