/*
 * Holds a title line's color, pixel font size and optional pixel line height.
 */
package com.bralefen.musicplayer.view

internal data class LyricTitleRenderStyle(
    val colorArgb: Int,
    val fontSizePx: Float,
    val lineHeightPx: Int? = null,
)
