/*
 * Holds a song's status, mode and ordering user; song and order_user default to null.
 */
package com.bralefen.musicplayer.bean

data class PlaySongingBean(
    val proomid: Long = 0,
    val liveid: Long = 0,
    val loop_num: Int = 0,
    val song: Song? = null,
    val status: String = "",
    val order_user: OrderUser? = null,
    val play_mode: String = "",
    val player_status: Int = 0,
)
