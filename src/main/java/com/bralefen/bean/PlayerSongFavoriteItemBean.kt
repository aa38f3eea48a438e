/*
 * Extends PlayerSongSearchItemBean with a favorite_at string, defaulting to empty.
 */
package com.bralefen.bean

class PlayerSongFavoriteItemBean : PlayerSongSearchItemBean() {
    var favorite_at: String? = ""
}
