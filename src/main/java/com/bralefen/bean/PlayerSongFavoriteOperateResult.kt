/*
 * Pairs a song id with a favorited flag, defaulting to false.
 */
package com.bralefen.bean

class PlayerSongFavoriteOperateResult {
    var song_id: String? = ""
    var favorited = false
}
