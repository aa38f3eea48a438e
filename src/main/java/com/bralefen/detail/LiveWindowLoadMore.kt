/*
 * Fetches further live-window feeds for the watch list one page at a time: loadMore pushes the
 * base class's source, filter and sort into the use case, requests the stored channel and cursor,
 * and then stores the returned offset and more flag before handing the feeds on.
 */
package com.bralefen.detail

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.home.channels.hot.GetLiveWindowFeedListUseCase
import com.bralefen.home.channels.hot.LiveWindowFeedParam
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.map

class LiveWindowLoadMore(private val liveWindowParams: LiveWindowParams) : WatchesListLoadMore() {
    private var channel = liveWindowParams.params.listName
    var cursor: String? = liveWindowParams.params.offset
    var hasMore = liveWindowParams.more
    private val feedUseCase = GetLiveWindowFeedListUseCase()

    override fun getPageSize(): Int {
        return 3
    }

    override fun hasMore(): Boolean {
        return hasMore
    }

    override fun loadMore(
        onResult: (Either<Failure, List<LiveFeed>>) -> Unit
    ) {
        // These are copied on every call, so a change to the base settings reaches the next
        // request.
        feedUseCase.source = this.source
        feedUseCase.filter = this.filter
        feedUseCase.sort = this.sort
        feedUseCase.execute(LiveWindowFeedParam(channel, cursor)) {
            onResult(
                it.map { feeds ->
                    cursor = feeds.offset
                    hasMore = feeds.isMore
                    feeds.feeds
                }
            )
        }
    }
}
