package com.bralefen.giftnew

/** A gift event that selects (or unselects) the gift at a position of the panel. */
interface GiftViewSelectEvent {
    val select: Boolean
    val fromSource: String?
    val position: Int
}
