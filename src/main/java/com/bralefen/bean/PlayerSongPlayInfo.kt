/*
 * Pairs a song id with media entries that PlayerSongUrlBean ranks for playback.
 */
package com.bralefen.bean

class PlayerSongPlayInfo {
    var mediaList: List<PlayerSongMediaItem>? = null
    var songId: String? = ""
}
