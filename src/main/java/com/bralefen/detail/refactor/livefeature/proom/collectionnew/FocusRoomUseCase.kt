/*
 * Loads one page of followed rooms and turns it into list items. execute builds a 20-item service
 * request from the caller's Param. It maps the service result into a page model that carries the
 * response's count, more, offset and livingMore values and an item list. On later pages, incoming
 * feeds are first run through filterDuplicateFeeds against the feeds already shown. Each feed is
 * then wrapped in its matching SealedFocusRoomItemFeed case.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import com.bralefen.bean.DividerFeed
import com.bralefen.bean.RecommendFollowFeed
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.HeadLineFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.VoiceAnchorFeed
import com.bralefen.feeds.LinearFeed
import com.bralefen.feeds.LinearFeedState
import com.bralefen.feeds.LinearShowConfig
import com.bralefen.feeds.watched.filterDuplicateFeeds
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map
import com.bralefen.main.feed.rlw.PageModel

class FocusRoomUseCase : UseCase<FocusRoomUseCase.FocusRoomPageModel, FocusRoomUseCase.Param>() {
    data class Param(val offset: String?, val current: List<SealedFocusRoomItemFeed>, val count: String?) {
        /**
         * True for a null or empty offset; that page is built from the response alone, without the
         * current items.
         */
        val firstPage = offset.isNullOrEmpty()
    }

    /**
     * Page size is fixed at 20. The service Param sends an empty offset or a null count as "0".
     */
    private fun Param.toServiceParam() = FocusRoomService.Param(offset, 20, count)

    data class FocusRoomPageModel(
        val count: String?,
        override val more: Boolean,
        private val offset: String?,
        override val items: List<SealedFocusRoomItemFeed>,
        val livingMore: Boolean
    ) : PageModel<SealedFocusRoomItemFeed> {
        override fun offset(): String? = offset
    }

    /**
     * Only items whose getLinearFeed() is non-null give feeds to the duplicate check.
     */
    private fun List<SealedFocusRoomItemFeed>.mergeWatchedFeeds(feeds: List<BaseFeed>) =
        filterDuplicateFeeds(this.mapNotNull { it.getLinearFeed()?.feed }, feeds)


    /**
     * Feeds of no known type become a CommonLinearFeedItem with state (false, false) and the
     * default show config.
     */
    private fun List<BaseFeed>.toItemFeeds(): List<SealedFocusRoomItemFeed> = this.map { feed ->
        when (feed) {
            is RecommendFollowFeed -> SealedFocusRoomItemFeed.RecommendFeed(feed)
            is LiveFeed -> SealedFocusRoomItemFeed.LiveItemFeed(feed)
            is HeadLineFeed -> SealedFocusRoomItemFeed.HeadLineItemFeed(feed)
            is DividerFeed -> SealedFocusRoomItemFeed.DividerItemFeed(feed)
            is VoiceAnchorFeed -> SealedFocusRoomItemFeed.VoiceItemFeed(feed)
            else -> SealedFocusRoomItemFeed.CommonLinearFeedItem(
                LinearFeed(feed, LinearFeedState(false, false), LinearShowConfig.DEFAULT)
            )
        }
    }

    override fun execute(params: Param, onResult: (Either<Failure, FocusRoomPageModel>) -> Unit) {
        FocusRoomService.request(params.toServiceParam()) { either ->
            onResult(either.map { focusData ->
                FocusRoomPageModel(
                    focusData.count, focusData.more, focusData.offset,
                    emptyList<SealedFocusRoomItemFeed>() + (if (!params.firstPage) {
                        // For later pages, incoming feeds are checked against those already shown;
                        // a null feeds list counts as empty.
                        params.current.mergeWatchedFeeds(focusData.feeds ?: emptyList())
                    } else {
                        focusData.feeds ?: emptyList()
                    }).toItemFeeds(),
                    focusData.livingMore
                )
            })
        }
    }
}
