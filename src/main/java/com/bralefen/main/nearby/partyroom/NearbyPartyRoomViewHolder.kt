package com.bralefen.main.nearby.partyroom

import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.nearby.partyroom.bean.PartyRoomLiveFeed

/** Binds a party room to its row; a tap goes to the listener with the page name [from]. */
class NearbyPartyRoomViewHolder(
    private val listener: NearbyPartyRoomItemListener?,
    private val roomView: NearbyPartyRoomItemView,
    private val from: String
) : FeedViewHolder(roomView) {

    fun bind(feed: PartyRoomLiveFeed, position: Int) {
        val room = feed.partyRoom ?: return
        roomView.bind(room)
        roomView.setOnClickListener { listener?.onPartyRoomClick(feed, position, from) }
    }
}
