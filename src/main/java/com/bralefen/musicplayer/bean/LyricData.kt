/*
 * Pairs the parsed lyric lines with the format they were parsed as.
 */
package com.bralefen.musicplayer.bean

data class LyricData(
    val lines: List<LyricLine>,
    val format: LyricFormat,
)
