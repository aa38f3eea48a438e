/*
 * Value key for a search request; equality compares all four fields.
 */
package com.bralefen.musicplayer.outroom

data class SongSearchRequestKey(
    val category: String,
    val dimension: SongSearchDimension,
    val normalizedKeyword: String,
    val stage: SongSearchStage
)
