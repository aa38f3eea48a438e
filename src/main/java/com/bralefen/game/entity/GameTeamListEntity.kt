/*
 * Anchor item list plus non-null total, offset and more; num and list are nullable.
 */
package com.bralefen.game.entity

import androidx.annotation.Keep

@Keep
data class GameTeamListEntity(
    val total: Int,
    val offset: Int,
    val more: Boolean,
    val num: String?,
    val list: List<GameTeamAnchorItem>?
)
