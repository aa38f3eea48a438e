/*
 * Holds one entry of an orderable song list: id, name, duration, cover, file type, two status
 * flags and plain artist-name strings.
 */
package com.bralefen.bean

class PlayerSongOrderableItemBean {
    var song_id: String? = ""
    var song_name: String? = ""
    var duration: Int = 0
    var requested: Boolean = false
    var favorited: Boolean = false
    var cover_url: String? = ""
    var file_type: String? = ""
    var artist_list: List<String>? = null
}
