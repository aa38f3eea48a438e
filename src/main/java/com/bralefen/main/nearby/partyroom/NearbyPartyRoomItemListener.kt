package com.bralefen.main.nearby.partyroom

import com.bralefen.main.nearby.partyroom.bean.PartyRoomLiveFeed

/** Takes a tap on a party room row of the nearby list. */
interface NearbyPartyRoomItemListener {
    fun onPartyRoomClick(feed: PartyRoomLiveFeed, position: Int, from: String) {
    }
}
