/*
 * Holds a type string and URL, both defaulting to empty strings.
 */
package com.bralefen.bean

class PlayerSongLrcInfoBean {
    var type: String? = ""
    var url: String? = ""
}
