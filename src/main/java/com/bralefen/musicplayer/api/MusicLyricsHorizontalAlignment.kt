/*
 * Horizontal alignment choices for lyrics text; the fixed style defaults to CENTER.
 */
package com.bralefen.musicplayer.api

enum class MusicLyricsHorizontalAlignment {
    START,
    CENTER,
    END
}
