/*
 * Wraps a list of PlayItem entries; play_list may be null.
 */
package com.bralefen.musicplayer.bean

data class PlayListBean(
    val prid: Int = 0,
    val liveid: Long = 0,
    val play_list: List<PlayItem>? = null,
)
