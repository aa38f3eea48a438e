package com.bralefen.monitor

import com.bralefen.bean.feed.LiveFeed

/**
 * What the watch screen tells the frame and CPU monitors while it runs: the live feed being
 * watched (null when none) and whether the viewer is in a link.
 */
interface SupportMonitor {
    fun isLink(): Boolean

    fun liveFeed(): LiveFeed?
}
