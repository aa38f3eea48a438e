/*
 * View holder that binds a live-room item to a FeedGridView with the default show config.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.view.View
import android.view.ViewGroup
import com.bralefen.main.feed.stagged.component.FeedGridView

class LiveFeedHolder(
    private val view: View) : FocusRoomViewHolder(view) {
    fun bind(liveFeedItem: SealedFocusRoomItemFeed.LiveItemFeed) {
        (view as? FeedGridView)?.bindFeed(liveFeedItem.getFeed(), FeedGridView.ShowConfig.DEFAULT)
    }

    companion object {
        /**
         * Each new grid view gets the adapter listener, which may be null, and is flagged as shown
         * in the focus room before it is wrapped.
         */
        fun create(parent: ViewGroup, adapterListener: FocusRoomAdapter.Listener?): LiveFeedHolder {
            val view = FeedGridView(parent.context).apply {
                setListener(adapterListener)
                setInFocusRoom(true)
            }
            return LiveFeedHolder(view)
        }
    }
}
