package com.bralefen.detail.watch.live.biz.core

import com.bralefen.bean.feed.LiveFeed

interface LiveFeedContainer {
    fun reloadFeed()
    /**
     * May return null, so callers must handle a missing feed.
     */
    fun getLiveFeed(): LiveFeed?

    /** The room's overlay is created under this container. */
    fun onContainerReady() {}
}
