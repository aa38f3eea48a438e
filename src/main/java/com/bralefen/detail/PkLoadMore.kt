/*
 * Pages PK feeds for one seat of the watch list. loadMore pushes the base's source, filter and
 * sort into the use case and runs it with the stored params. It then saves the more flag and the
 * next offset, splits the returned feeds into left and right lists, and passes on only the list
 * for seatPosition.
 */
package com.bralefen.detail

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.map
import com.bralefen.staggeredfeed.sub.pk.PKUseCase
import com.bralefen.staggeredfeed.sub.pk.PkSeatPosition
import com.bralefen.staggeredfeed.sub.pk.splitPkFeeds

class PkLoadMore(private val pkParams: WatchesPkParams) : WatchesListLoadMore() {

    var hasMore = pkParams.more
    var useCaseParams = pkParams.params
    val seatPosition = pkParams.seatPosition

    private val useCase = PKUseCase()

    override fun getPageSize(): Int {
        return 3
    }

    override fun hasMore(): Boolean {
        return hasMore
    }

    override fun loadMore(
        onResult: (Either<Failure, List<LiveFeed>>) -> Unit
    ) {
        useCase.source = this.source
        useCase.filter = this.filter
        useCase.sort = this.sort
        useCase.execute(useCaseParams) { result ->
            onResult(
                result.map {
                    hasMore = it.more
                    // copy keeps every other param and replaces only the offset, as text, for the
                    // next request.
                    useCaseParams = useCaseParams.copy(offset = it.offset.toString())
                    val feeds = it.feeds
                    return@map if (feeds != null) {
                        val (leftFeeds, rightFeeds) = splitPkFeeds(feeds)
                        val result = when (seatPosition) {
                            PkSeatPosition.LEFT -> leftFeeds
                            PkSeatPosition.RIGHT -> rightFeeds
                            else -> leftFeeds // 当前座位未知时，取第一座位视频
                        }
                        result.filterIsInstance<LiveFeed>()
                    } else {
                        // A response without feeds yields an empty page, although hasMore and the
                        // offset have already been updated.
                        emptyList()
                    }
                }
            )
        }
    }
}
