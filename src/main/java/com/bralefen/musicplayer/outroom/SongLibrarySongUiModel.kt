/*
 * Display-ready song row whose text fields are non-null, unlike the nullable DTO; durationMs
 * defaults to zero.
 */
package com.bralefen.musicplayer.outroom

data class SongLibrarySongUiModel(
    val songId: String,
    val title: String,
    val artistText: String,
    val durationText: String,
    val coverUrl: String,
    val isFavorited: Boolean,
    val isInOrderableList: Boolean,
    val isAddEnabled: Boolean,
    val durationMs: Long = 0
)
