/*
 * Integer rectangle given by left and top edges plus width and height.
 */
package com.bralefen.musicplayer.api

data class MusicFixedLyricsBounds(
    val left: Int,
    val top: Int,
    val width: Int,
    val height: Int
)
