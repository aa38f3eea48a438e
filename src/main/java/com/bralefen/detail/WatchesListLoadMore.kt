package com.bralefen.detail

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

/**
 * Pages on a live list that the watch screen was opened with: the list's params are kept in
 * [WatchesListLoadMoreManager] under the screen's tag, and [from] picks the pager for their kind.
 * [source], [filter] and [sort] are the list's query settings, handed on to its request.
 */
abstract class WatchesListLoadMore {
    var source: String? = null
    var filter: String? = null
    var sort: String? = null

    abstract fun getPageSize(): Int

    abstract fun hasMore(): Boolean

    abstract fun loadMore(onResult: (Either<Failure, List<LiveFeed>>) -> Unit)

    companion object {
        /** The pager of a list's params; null for a kind that another pager serves (hot feeds). */
        @JvmStatic
        fun from(params: WatchesListLoadMoreParams): WatchesListLoadMore? = when (params) {
            is NewUserParams -> NewUserLoadMore(params)
            is LiveWindowParams -> LiveWindowLoadMore(params)
            is WatchesPkParams -> PkLoadMore(params)
            else -> null
        }
    }
}
