/*
 * Pairs a colour packed into one ARGB Int with a fractional font size.
 */
package com.bralefen.musicplayer.api

data class MusicFixedLyricsLineStyle(
    val colorArgb: Int,
    val fontSize: Double
)
