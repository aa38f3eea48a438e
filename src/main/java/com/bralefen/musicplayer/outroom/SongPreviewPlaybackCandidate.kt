/*
 * One playable preview source: a URL paired with the playback mode it belongs to.
 */
package com.bralefen.musicplayer.outroom

data class SongPreviewPlaybackCandidate(
    val url: String,
    val mode: SongPreviewPlaybackMode,
)
