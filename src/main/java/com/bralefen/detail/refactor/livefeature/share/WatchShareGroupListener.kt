package com.bralefen.detail.refactor.livefeature.share

import com.bralefen.bean.feed.LiveFeed

/**
 * What the share group of a live room asks of the room: the feed to share, whether the viewer is
 * the room's anchor, and a word when sharing is over.
 */
interface WatchShareGroupListener {
    fun getLiveFeed(): LiveFeed?

    fun isAnchor(): Boolean

    fun onShareFinished()
    // Called by the legacy room (LiveBase) under these names.
    fun isWatchLand(): Boolean { return false }
    fun onScreenShotShare() { }
}
