package com.bralefen.detail.refactor.livefeature.proom.manager

/** Told the viewer's boss-club state in the room: member, club lit up, viewer is the anchor. */
interface IsClubAuchorState {
    fun onStateChanged(isMember: Boolean, lightOn: Boolean, isAnchor: Boolean)
}
