package com.bralefen.main.nearby.partyroom

/** Told by NearbyPartyRoomDataLoader when a refresh has been sent. */
interface PartyRoomDataLoaderListener {
    fun onRefreshStart()
}
