package com.bralefen.nearby.explore.entity

import com.bralefen.bean.feed.BaseFeed

/** The small live cards section of a nearby discovery page: its feeds, and whether more follow. */
class NearbySmall {
    var feeds: List<BaseFeed> = emptyList()
    var more: Boolean = false
}
