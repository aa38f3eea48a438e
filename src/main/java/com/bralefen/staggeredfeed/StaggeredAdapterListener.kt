package com.bralefen.staggeredfeed

import com.bralefen.feeds.banner.BannerItem

/** What the staggered list's cards report to the list: a banner page that came into view. */
interface StaggeredAdapterListener {
    fun onExposure(item: BannerItem, position: Int)
}
