/*
 * Groups one lyric line's width, line height, overflow distance and word positions.
 */
package com.bralefen.musicplayer.view

internal data class SingleLineLyricLayout(
    val contentWidth: Int,
    val lineHeight: Int,
    val overflowDistance: Int,
    val positions: List<LyricWordLayoutPosition>
)
