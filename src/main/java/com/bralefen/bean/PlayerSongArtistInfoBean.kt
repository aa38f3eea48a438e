/*
 * Holds an artist's id and name, both defaulting to empty strings.
 */
package com.bralefen.bean

class PlayerSongArtistInfoBean {
    var artist_id: String? = ""
    var artist_name: String? = ""
}
