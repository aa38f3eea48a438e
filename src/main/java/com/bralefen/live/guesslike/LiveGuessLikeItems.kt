package com.bralefen.live.guesslike

import com.bralefen.bean.feed.LiveFeed

/** A live of the guess-you-like grid; [isFollow] when it is a followed anchor's, [title] its section's. */
data class LikeFeedGrid(val feed: LiveFeed, val isFollow: Boolean, val title: String?) : LiveGuessLikeItem()

/** The row of followed anchors who are live now. */
data class MyFollowItem(val data: MyFollowDataBean) : LiveGuessLikeItem()

/** The row of anchors the platform recommends. */
data class PlatformSuggestItem(val data: PlatformSuggestDataBean) : LiveGuessLikeItem()

/** A live's place ([position], -1 when not found) in the list of lives ([feeds]) that a room opens with. */
data class LiveFeedData(val position: Int, val feeds: List<LiveFeed>)
