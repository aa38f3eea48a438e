/*
 * Paddings and an optional line height for laying out the lyrics title.
 */
package com.bralefen.musicplayer.api

data class MusicFixedLyricsTitleLayoutStyle(
    val horizontalPadding: Double = 7.0,
    val topPadding: Double = 6.0,
    val bottomPadding: Double = 3.0,
    val lineHeight: Double? = null
)
