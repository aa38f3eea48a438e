/*
 * Carries title padding in whole pixels plus a line height that may be null.
 */
package com.bralefen.musicplayer.view

internal data class FixedLyricsTitleLayoutMetrics(
    val horizontalPaddingPx: Int,
    val topPaddingPx: Int,
    val bottomPaddingPx: Int,
    val lineHeightPx: Int?
)
