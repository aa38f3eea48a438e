/*
 * Holds a request total and a version number, both zero by default.
 */
package com.bralefen.musicplayer.api

data class MusicRequestState(
    val total: Int = 0,
    val version: Long = 0L,
)
