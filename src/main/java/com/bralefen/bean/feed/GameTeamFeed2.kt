/*
 * Feed entry for a game team card: background, title, game, anchors, intro and a more link.
 */
package com.bralefen.bean.feed

import androidx.annotation.Keep

@Keep
data class GameTeamFeed2(
    val background: String,
    val title: String,
    val game: GameBean?,
    val anchors: List<AnchorBean>?,
    val intro: String,
    val more: MoreBean?
) : BaseFeed()
