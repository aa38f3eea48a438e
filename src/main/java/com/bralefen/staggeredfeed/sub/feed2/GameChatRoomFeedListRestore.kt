/*
 * Groups a feed list with an offset string and a more flag.
 */
package com.bralefen.staggeredfeed.sub.feed2

import com.bralefen.bean.feed.BaseFeed

data class GameChatRoomFeedListRestore(
    val offset: String,
    val more: Boolean,
    val feeds: List<BaseFeed>
)
