/*
 * Every field has a default: paddings of 7.0 horizontal, 0.0 top and 8.0 bottom, while line height
 * and spacing stay null unless given.
 */
package com.bralefen.musicplayer.api

data class MusicFixedLyricsLyricLayoutStyle(
    val horizontalPadding: Double = 7.0,
    val topPadding: Double = 0.0,
    val bottomPadding: Double = 8.0,
    val lineHeight: Double? = null,
    val lineSpacing: Double? = null
)
