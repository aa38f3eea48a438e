package com.bralefen.nearby.explore.entity

import com.bralefen.bean.feed.BaseFeed

/** The ad section of a nearby discovery page: its feeds in the answer's order. */
class NearbyAd {
    var feeds: List<BaseFeed> = emptyList()
}
