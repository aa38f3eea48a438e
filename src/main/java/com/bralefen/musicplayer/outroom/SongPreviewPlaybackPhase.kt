/*
 * Lifecycle phases a preview player can report, from empty through loading, playing, paused and
 * stopped to error.
 */
package com.bralefen.musicplayer.outroom

enum class SongPreviewPlaybackPhase {
    EMPTY,
    LOADING,
    PLAYING,
    PAUSED,
    STOPPED,
    ERROR,
}
