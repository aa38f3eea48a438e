package com.bralefen.advertmanager

/** Where a banner is shown: the source its pages are reported with. */
object AdConstant {
    const val FEED_BANNER = "feed_banner"
    const val PARTY_ROOM_BANNER = "party_room_banner"
}
