package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.ExpansionWallFeed

/** The expansion wall card of the hot list: the feed that it shows. */
data class HotExpansionWall(val feed: ExpansionWallFeed?) : HotItem()
