/*
 * Immutable lyric display settings; the defaults give OLD mode, no bounds, a scale of 1.0 and the
 * panel off.
 */
package com.bralefen.musicplayer.viewmodel

import com.bralefen.musicplayer.api.MusicFixedLyricsBounds
import com.bralefen.musicplayer.api.MusicFixedLyricsStyle

data class MusicLyricsDisplayState(
    val mode: MusicLyricsDisplayMode = MusicLyricsDisplayMode.OLD,
    val bounds: MusicFixedLyricsBounds? = null,
    val style: MusicFixedLyricsStyle = MusicFixedLyricsStyle(),
    val scale: Double = 1.0,
    val hasSong: Boolean = false,
    val panelEnabled: Boolean = false,
) {
    /**
     * The fixed panel needs FIXED mode, a song and the panel enabled; OLD lyrics depend on the
     * mode alone.
     */
    val showFixedPanel: Boolean
        get() = mode == MusicLyricsDisplayMode.FIXED && hasSong && panelEnabled

    val showOldLyrics: Boolean
        get() = mode == MusicLyricsDisplayMode.OLD
}
