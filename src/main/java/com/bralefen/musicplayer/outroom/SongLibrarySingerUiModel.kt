/*
 * Singer fields for display, all non-null, including a key and an initial.
 */
package com.bralefen.musicplayer.outroom

data class SongLibrarySingerUiModel(
    val stableKey: String,
    val artistId: String,
    val artistName: String,
    val initial: String
)
