package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

/**
 * DynamicFeedUseCase
 */
class DynamicFeedUseCase(private val service: DynamicFeedService) :
    UseCase<DynamicFeedParams, DynamicFeedResult>() {

    override fun fetch(
        params: DynamicFeedParams,
        onResult: (result: Either<Failure, DynamicFeedResult>) -> Unit
    ) {
        val requestParams = params.toFeedServiceParams()
        "params:${requestParams}"
        service(requestParams) { either ->
            deliverResult(onResult, params, either)
        }
    }

    private fun deliverResult(
        onResult: (result: Either<Failure, DynamicFeedResult>) -> Unit,
        params: DynamicFeedParams,
        either: Either<Failure, FocusData>
    ) {
        onResult(either map {
            toFeedResult(
                params,
                it
            )
        })
    }

    private fun toFeedResult(
        params: DynamicFeedParams,
        focusData: FocusData
    ): DynamicFeedResult {
        // On load-more, the new page is checked against the local feeds in currentFeeds; on a
        // first page the server list is used unchanged.
        val feeds = if (params.isLoadMore()) {
            val oldFeeds = params.currentFeeds ?: emptyList()//本地列表
            // A null list on either side is treated as empty.
            val nextFeeds = focusData.feeds ?: emptyList()//新拉取的列表
            oldFeeds excludeDuplicateFeeds nextFeeds
        } else {
            focusData.feeds ?: emptyList()
        }
        // Paging state is taken from the server reply, not from params.
        return DynamicFeedResult(
            more = focusData.more,
            offset = focusData.offset,
            feeds = feeds
        )
    }

    companion object
}
