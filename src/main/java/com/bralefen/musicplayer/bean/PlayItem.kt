/*
 * Links an order id and time to a nullable song and user.
 */
package com.bralefen.musicplayer.bean

data class PlayItem(
    val order_id : Long = 0L,
    val created_at : Long = 0L,
    val song  : Song? = null,
    val order_user  : OrderUser? = null
)
