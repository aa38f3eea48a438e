/*
 * One page of favorite items with count, offset, total and more flag.
 */
package com.bralefen.bean

class PlayerSongFavoriteListData {
    var list: List<PlayerSongFavoriteItemBean>? = null
    var num = 0
    var offset = 0
    var total = 0
    var more = false
}
