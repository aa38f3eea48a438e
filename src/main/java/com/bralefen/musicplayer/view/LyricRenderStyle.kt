/*
 * Holds the resolved colors, pixel font sizes and alignment for the current, completed and waiting
 * lyric lines; the line height and spacing stay null unless set.
 */
package com.bralefen.musicplayer.view

import com.bralefen.musicplayer.api.MusicLyricsHorizontalAlignment

internal data class LyricRenderStyle(
    val currentActiveColorArgb: Int,
    val currentInactiveColorArgb: Int,
    val currentFontSizePx: Float,
    val completedColorArgb: Int,
    val completedFontSizePx: Float,
    val waitingColorArgb: Int,
    val waitingFontSizePx: Float,
    val alignment: MusicLyricsHorizontalAlignment,
    val lineHeightPx: Int? = null,
    val lineSpacingPx: Int? = null,
)
