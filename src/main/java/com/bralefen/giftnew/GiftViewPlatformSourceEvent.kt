package com.bralefen.giftnew

/** A gift event that sets the panel's platform and source and scrolls it to a position. */
interface GiftViewPlatformSourceEvent {
    val platform: Int
    val source: Int
    val scrollToPosition: Int
}
