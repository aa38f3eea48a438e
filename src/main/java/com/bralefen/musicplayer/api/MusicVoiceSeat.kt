/*
 * One voice seat and its occupant; every field defaults to empty or false.
 */
package com.bralefen.musicplayer.api

data class MusicVoiceSeat(
    val id: String = "",
    val uid: String = "",
    val name: String = "",
    val avatar: String = "",
    val seat: String = "",
    val seatLabel: String = "",
    val role: String = "",
    val isHost: Boolean = false,
)
