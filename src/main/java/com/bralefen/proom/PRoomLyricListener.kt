package com.bralefen.proom

/** The play time (ms) of the song that [uid] sings, for the party room's lyric view. */
interface PRoomLyricListener {
    fun onTimeMillChange(uid: String, timestamp: Long)
}
