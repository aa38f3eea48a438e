/*
 * Snapshot of playback state in which every field is nullable, so any value may be absent.
 */
package com.bralefen.musicplayer.api

data class MusicPlayStateSnapshot(
    val songName: String? = null,
    val nickname: String? = null,
    val isPlaying: Boolean? = null,
    val duration: Int? = null,
    val totalDuration: Int? = null,
    val playingAsMe: Boolean? = null
)
