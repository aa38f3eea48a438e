/*
 * Pairs the player's actual playing state with its play-when-ready request.
 */
package com.bralefen.musicplayer.outroom

data class SongPreviewPlaybackSnapshot(
    val isPlaying: Boolean,
    val playWhenReady: Boolean
)
