/*
 * Binds a PalRoomListLiveFeed by handing it and the LiveFeedViewHolder.Listener to its
 * PalRoomView, then applies the staggered layout to that view again on every bind.
 */
package com.bralefen.staggeredfeed.sub.audio

import com.bralefen.bean.feed.PalRoomListLiveFeed
import com.bralefen.staggeredfeed.applyStaggeredLayout
import com.bralefen.staggeredfeed.sub.audio.palroom.PalRoomView

class PalRoomViewHolder(private val palRoomView: PalRoomView, private val listener: LiveFeedViewHolder.Listener?) : AudioFeedViewHolder<PalRoomListLiveFeed>(palRoomView, null) {

    override fun bindFeed(palRoomFeed: PalRoomListLiveFeed) {
        palRoomView.bindFeed(palRoomFeed, listener)
        palRoomView.applyStaggeredLayout()
    }

}
