/*
 * Holds an order's user; every field defaults to an empty string.
 */
package com.bralefen.musicplayer.bean

data class OrderUser(
    val uid: String = "",
    val nickname: String = "",
    val avatar: String = ""
)
