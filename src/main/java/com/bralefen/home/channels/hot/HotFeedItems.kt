package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.DispatchChannelFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PKFourLiveFeed
import com.bralefen.bean.feed.PKListLiveFeed
import com.bralefen.bean.feed.TopCarouselFeed

/** A live feed shown as a big cell (style class 1) over the whole row. */
data class HotBigFeedGrid(val feed: LiveFeed) : HotItem()

/** A row of PK pairs. */
data class PKItemList(val feed: PKListLiveFeed) : HotItem()

/** A row of four-way PK rooms. */
data class PKFourItemList(val feed: PKFourLiveFeed) : HotItem()

/** A row of dispatch channels. */
data class HotDispatchChannelList(val feed: DispatchChannelFeed) : HotItem()

/** The carousel at the top of the list; its pages are the feed's carousel feeds. */
data class HotCarouselList(val feed: TopCarouselFeed) : HotItem()

/** One icon of the icon row: its picture, where it leads and its name. */
data class HotActionIcon(val icon: String?, val url: String?, val name: String?)

/** The icon row at the head of the hot list (at most five icons), drawn in [style]. */
data class HotActionList(val icons: List<HotActionIcon>, val style: Int) : HotItem()
