/*
 * Identifies a lyric request by song id, url and type, compared by value.
 */
package com.bralefen.musicplayer.viewmodel

data class LyricRequestDescriptor(
    val songId: String,
    val url: String,
    val type: String,
)
