/*
 * Wraps the recommendation tab list, which stays null until set.
 */
package com.bralefen.bean

class PlayerSongRecommendTabsData {
    var tabs: List<PlayerSongRecommendTabBean>? = null
}
