package com.bralefen.nearby.explore.entity

import com.bralefen.bean.feed.BaseFeed

/** The pictures section of a nearby discovery page: its feeds in the answer's order. */
class NearbyPhoto {
    var feeds: List<BaseFeed> = emptyList()
}
