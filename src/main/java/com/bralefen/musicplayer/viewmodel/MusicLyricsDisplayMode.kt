/*
 * Two lyric display modes, chosen by resolveMusicLyricsDisplayState.
 */
package com.bralefen.musicplayer.viewmodel

enum class MusicLyricsDisplayMode {
    OLD,
    FIXED
}
