/*
 * Carries horizontal, top and bottom padding for the lyric layout, in whole pixels.
 */
package com.bralefen.musicplayer.view

internal data class FixedLyricsLyricLayoutMetrics(
    val horizontalPaddingPx: Int,
    val topPaddingPx: Int,
    val bottomPaddingPx: Int
)
