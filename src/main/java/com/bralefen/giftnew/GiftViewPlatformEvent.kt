package com.bralefen.giftnew

/** A gift event that asks the panel to send on the given platform and sub tab. */
interface GiftViewPlatformEvent {
    val platform: Int
    val subTabIndex: Int

    fun describeContent(): Int
}
