/*
 * Wraps each kind of row in the focus-room list in one sealed type, so a when over it can cover
 * every case and the compiler flags a missing one. Each subclass holds exactly one feed object and
 * exposes it through its own typed getter, while getLinearFeed from IGetFeed returns null for
 * every kind except the linear one.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import com.bralefen.bean.DividerFeed
import com.bralefen.bean.RecommendFollowFeed
import com.bralefen.bean.feed.HeadLineFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.VoiceAnchorFeed
import com.bralefen.feeds.IGetFeed
import com.bralefen.feeds.LinearFeed

sealed class SealedFocusRoomItemFeed : IGetFeed {

    override fun getLinearFeed(): LinearFeed? {
        return null
    }

    /**
     * Narrows the return type to non-null, so callers that hold this subclass need no null check.
     */
    data class CommonLinearFeedItem(private val lineaFeed:LinearFeed): SealedFocusRoomItemFeed() {
        override fun getLinearFeed(): LinearFeed {
            return lineaFeed
        }
    }

    data class LiveItemFeed(private val feed: LiveFeed): SealedFocusRoomItemFeed() {
        fun getFeed(): LiveFeed = feed
    }

    data class RecommendFeed(private val feed: RecommendFollowFeed): SealedFocusRoomItemFeed() {
        fun getFeed(): RecommendFollowFeed = feed
    }

    data class DividerItemFeed(private val feed: DividerFeed): SealedFocusRoomItemFeed() {
        fun getFeed(): DividerFeed = feed
    }

    data class HeadLineItemFeed(private val feed: HeadLineFeed): SealedFocusRoomItemFeed() {
        fun getFeed(): HeadLineFeed = feed
    }

    data class VoiceItemFeed(private val feed: VoiceAnchorFeed): SealedFocusRoomItemFeed() {
        fun getFeed(): VoiceAnchorFeed = feed
    }
}
