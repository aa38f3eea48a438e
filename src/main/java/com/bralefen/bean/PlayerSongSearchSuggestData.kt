/*
 * Wraps the list of search suggestion items, which stays null until set.
 */
package com.bralefen.bean

class PlayerSongSearchSuggestData {
    var list: List<PlayerSongSuggestItemBean>? = null
}
