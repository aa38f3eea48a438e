/*
 * Holds an integer width and height for one lyric word layout.
 */
package com.bralefen.musicplayer.view

internal data class LyricWordLayoutSize(
    val width: Int,
    val height: Int,
)
