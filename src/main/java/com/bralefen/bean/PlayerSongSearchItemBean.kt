/*
 * Describes one song search result with ids, names, cover, file type, duration, several status
 * flags, version and category. It also carries artist and lyric info lists and three integer
 * fields.
 */
package com.bralefen.bean

/**
 * Declared open, so subclasses inherit this whole field set.
 */
open class PlayerSongSearchItemBean {
    var main_artist_id: String? = ""
    var main_artist_name: String? = ""
    var song_id: String? = ""
    var song_name: String? = ""
    var cover_url: String? = ""
    var file_type: String? = ""
    var duration: Int = 0
    var requested: Boolean = false
    var orderable: Boolean = false
    var in_orderable_song_list: Boolean = false
    var favorited: Boolean = false
    var version: String? = ""
    var category: String? = ""
    var artist_list: List<PlayerSongArtistInfoBean>? = null
    var lrc_list: List<PlayerSongLrcInfoBean>? = null
    var known_singer: Int = 0
    var filter_flag: Int = 0
    var editor_suggest: Int = 0
}
