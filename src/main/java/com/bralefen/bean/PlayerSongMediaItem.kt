/*
 * Mutable url and file type holder; toAudioResource copies them, turning null into an empty
 * string.
 */
package com.bralefen.bean

class PlayerSongMediaItem {
    var url: String? = ""
    var fileType: String? = ""

    fun toAudioResource(): PlayerSongAudioResource {
        return PlayerSongAudioResource(
                audioUrl = url ?: "", fileType = fileType ?: "")
    }
}
