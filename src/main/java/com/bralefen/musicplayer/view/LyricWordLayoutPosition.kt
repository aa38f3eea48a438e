package com.bralefen.musicplayer.view

/**
 * Where one lyric word starts inside its single-line layout, in whole pixels.
 */
internal data class LyricWordLayoutPosition(
    val x: Int,
    val y: Int,
)
