package com.bralefen.detail

import com.bralefen.staggeredfeed.sub.pk.PKUseCaseParams
import com.bralefen.staggeredfeed.sub.pk.PkSeatPosition

/**
 * The PK list a watch screen was opened from: its next page's params, whether there is one, and
 * the seat whose lives the screen pages through ([PkLoadMore]).
 */
data class WatchesPkParams(
    val params: PKUseCaseParams,
    val more: Boolean,
    val seatPosition: PkSeatPosition
) : WatchesListLoadMoreParams(more)
