/*
 * Immutable row model for a playlist entry, holding display-ready text and a cover URL.
 */
package com.bralefen.profile.ta.playlist

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
data class PersonalPlaylistItem(
    private val songId: String,
    val songName: String,
    val artistText: String,
    val durationText: String,
    val coverUrl: String,
    private val categoryText: String
)
