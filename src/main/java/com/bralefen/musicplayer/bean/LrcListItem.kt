/*
 * Pairs a type string with a url string for one lyric entry.
 */
package com.bralefen.musicplayer.bean

data class LrcListItem(
    val type: String = "",
    val url: String = "",
)
