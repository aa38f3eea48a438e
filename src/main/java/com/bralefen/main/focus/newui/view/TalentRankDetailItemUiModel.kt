/*
 * Immutable row model for one talent rank entry and its feeds.
 */
package com.bralefen.main.focus.newui.view

import com.bralefen.bean.feed.BaseFeed

internal data class TalentRankDetailItemUiModel(
    val rank: Int,
    val nickname: String,
    val avatar: String,
    val liveId: String,
    val feeds: List<BaseFeed>,
) {
    /**
     * Set once at construction; an empty liveId means no live.
     */
    val hasLive: Boolean = liveId.isNotEmpty()
}
