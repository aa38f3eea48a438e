/*
 * Holds the ordered playback candidates for one song preview, which the plan builder never leaves
 * empty.
 */
package com.bralefen.musicplayer.outroom

data class SongPreviewPlaybackPlan(
    val candidates: List<SongPreviewPlaybackCandidate>
)
