/*
 * Mutable song record whose strings default to empty, numbers to 0, requested to false and
 * artist_list to null.
 */
package com.bralefen.bean

class PlayerSongOrderableItem {
    var song_id: String? = ""
    var song_name: String? = ""
    var cover_url: String? = ""
    var file_type: String? = ""
    var duration: Int = 0
    var ordered_count: Int = 0
    var requested = false
    var category: String? = ""
    var artist_list: List<String>? = null
}
