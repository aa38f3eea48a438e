package com.bralefen.knightgroup.fragment.anchor.top

/** A top anchor of the group: the search marks the hit whose id is this one. */
data class TopAnchor(val id: String) : SealedAnchor()
