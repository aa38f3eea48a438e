/*
 * Wraps one optional LiveFeed, null by default, for the rooms list in GameTeamEntity.
 */
package com.bralefen.game.entity

import androidx.annotation.Keep
import com.bralefen.bean.feed.LiveFeed

@Keep
data class Rooms(
    val feed: LiveFeed? = null
)
