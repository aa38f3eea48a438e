/*
 * Carries a song id with its orderable and in-list flags after an operation.
 */
package com.bralefen.bean

class PlayerSongOrderableOperateResult {
    var song_id: String? = ""
    var in_orderable_song_list: Boolean = false
    var orderable: Boolean = false
}
