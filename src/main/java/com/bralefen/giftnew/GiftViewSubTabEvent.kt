package com.bralefen.giftnew

/** A gift event that switches the panel to a sub tab. */
interface GiftViewSubTabEvent {
    val subTabIndex: Int
}
