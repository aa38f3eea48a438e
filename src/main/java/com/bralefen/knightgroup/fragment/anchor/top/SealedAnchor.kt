package com.bralefen.knightgroup.fragment.anchor.top

/** An entry of a knight group's top (favourite) anchors, as the anchor search marks its hits against them. */
sealed class SealedAnchor
