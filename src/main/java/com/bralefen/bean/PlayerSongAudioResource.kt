/*
 * Immutable audio URL and file type pair; both default to empty.
 */
package com.bralefen.bean

data class PlayerSongAudioResource(
        val audioUrl: String = "",
        val fileType: String = ""
)
