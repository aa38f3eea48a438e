package com.bralefen.staggeredfeed.sub.audio.partyroom

/** A page of an anchor's party rooms: from the start (no offset) or from the offset of the last page. */
data class PartyRoomParams(
    val anchorId: String?,
    val offset: String? = null,
)
