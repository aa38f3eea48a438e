/*
 * Paged list of song search items with offset, total and a more flag.
 */
package com.bralefen.bean

class PlayerSongSongListData {
    var num: Int = 0
    var offset: Int = 0
    var total: Int = 0
    var more: Boolean = false
    var list: List<PlayerSongSearchItemBean>? = null
}
