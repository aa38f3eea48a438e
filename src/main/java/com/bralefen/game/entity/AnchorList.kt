/*
 * Holds one page of anchor items with total, offset and a more flag.
 */
package com.bralefen.game.entity

import androidx.annotation.Keep

@Keep
data class AnchorList(
    val gender: String?,
    val total: Int,
    val offset: Int,
    val more: Boolean,
    val games: List<Games>?,
    val prices: List<String>?,
    val list: List<GameTeamAnchorItem>?
)
