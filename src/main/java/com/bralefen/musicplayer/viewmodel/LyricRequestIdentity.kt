/*
 * Pairs a lyric request descriptor with the generation number that started it.
 */
package com.bralefen.musicplayer.viewmodel

data class LyricRequestIdentity(
    val descriptor: LyricRequestDescriptor,
    val generation: Long,
)
