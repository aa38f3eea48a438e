package com.bralefen.nearby.explore.entity

import com.bralefen.bean.feed.BaseFeed

/** The big live cards section of a nearby discovery page: its feeds in the answer's order. */
class NearbyBig {
    var feeds: List<BaseFeed> = emptyList()
}
