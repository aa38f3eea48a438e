/*
 * Bundles the look of the fixed lyrics view: an optional background, horizontal alignment, the
 * current line's font size and colors, line styles for completed and waiting lines, an optional
 * title style and nested title and lyric layouts. Every field has a default, so callers set only
 * what they change.
 */
package com.bralefen.musicplayer.api

/**
 * Unlike completed and waiting, title has no default style and stays null unless given.
 */
data class MusicFixedLyricsStyle(
    val backgroundUrl: String? = null,
    val alignment: MusicLyricsHorizontalAlignment = MusicLyricsHorizontalAlignment.CENTER,
    val currentFontSize: Double = 12.0,
    val selectedColorArgb: Int = DEFAULT_SELECTED_COLOR_ARGB,
    val unfinishedColorArgb: Int = DEFAULT_UNFINISHED_COLOR_ARGB,
    val completed: MusicFixedLyricsLineStyle = MusicFixedLyricsLineStyle(
        colorArgb = DEFAULT_COMPLETED_COLOR_ARGB,
        fontSize = 10.0
    ),
    val waiting: MusicFixedLyricsLineStyle = MusicFixedLyricsLineStyle(
        colorArgb = DEFAULT_WAITING_COLOR_ARGB,
        fontSize = 10.0
    ),
    val title: MusicFixedLyricsLineStyle? = null,
    val titleLayout: MusicFixedLyricsTitleLayoutStyle = MusicFixedLyricsTitleLayoutStyle(),
    val lyricLayout: MusicFixedLyricsLyricLayoutStyle = MusicFixedLyricsLyricLayoutStyle()
) {
    /**
     * Hex literals above Int.MAX_VALUE are Long in Kotlin, so toInt() wraps them into signed Int
     * colors.
     */
    companion object {
        const val DEFAULT_SELECTED_COLOR_ARGB = 0xFFDA6BFF.toInt()
        const val DEFAULT_COMPLETED_COLOR_ARGB = 0xFFDA6BFF.toInt()
        const val DEFAULT_WAITING_COLOR_ARGB = 0xB3FFFFFF.toInt()
        const val DEFAULT_UNFINISHED_COLOR_ARGB = 0xFFFFFFFF.toInt()
        const val DEFAULT_TITLE_COLOR_ARGB = 0x99FFFFFF.toInt()
        const val DEFAULT_TITLE_FONT_SIZE = 10.0
    }
}
