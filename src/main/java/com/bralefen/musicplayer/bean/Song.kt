/*
 * Holds one song's metadata, with every field defaulted so an empty Song can be built without
 * arguments.
 */
package com.bralefen.musicplayer.bean

data class Song(
    val song_id: String = "",
    val song_name: String = "",
    val duration: Int = 0,
    val file_type: String = "",
    val cover_url: String = "",
    val artist_list: List<String>? = null,
    val lrc_list: List<LrcListItem>? = null
)
