/*
 * One page of songs with its offset, whether more pages follow, and the total count.
 */
package com.bralefen.musicplayer.outroom

data class SongLibraryContentResult(
    val songs: List<SongLibrarySongUiModel>,
    val offset: Int,
    val hasMore: Boolean,
    val total: Int
)
