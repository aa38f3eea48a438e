/*
 * Carries a total count beside a nullable list of PlayItem entries.
 */
package com.bralefen.musicplayer.bean

data class PlaySongRequestBean(
    val prid: Int = 0,
    val liveid: Long = 0,
    val total: Int = 0,
    val list: List<PlayItem>? = null
)
