/*
 * One recommendation tab with a name, a category and a default flag.
 */
package com.bralefen.bean

class PlayerSongRecommendTabBean {
    var name: String? = ""
    var category: String? = ""
    var is_default: Boolean = false
}
