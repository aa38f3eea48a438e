/*
 * Fetches a page of a collection's dynamic feed and shapes it into a DynamicFeedResult. run
 * converts the params with toCollectionServiceParams and the service callback hands the Either to
 * deliverResult. deliverResult maps the FocusData side through toFeedResult, so the Failure side
 * reaches onResult with its type unchanged.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

/**
 * DynamicCollectionUseCase
 */
class DynamicCollectionUseCase(private val service: DynamicCollectionService) :
    UseCase<DynamicFeedResult, DynamicCollectionFeedParams>() {

    override fun run(
        params: DynamicCollectionFeedParams,
        onResult: (result: Either<Failure, DynamicFeedResult>) -> Unit
    ) {
        val requestParams = params.toCollectionServiceParams()
        "params:${requestParams}"
        service.request(requestParams) { either ->
            deliverResult(onResult, params, either)
        }
    }

    private fun deliverResult(
        onResult: (result: Either<Failure, DynamicFeedResult>) -> Unit,
        params: DynamicCollectionFeedParams,
        either: Either<Failure, FocusData>
    ) {
        onResult(either.map {
            toFeedResult(
                params,
                it
            )
        })
    }

    private fun toFeedResult(
        params: DynamicCollectionFeedParams,
        focusData: FocusData
    ): DynamicFeedResult {
        // On load-more pages, fetched feeds whose relateid is already in currentFeeds are dropped:
        // held ids a,b and fetched b,c leave only c. A first page keeps the fetched feeds, and a
        // null list becomes empty.
        val feeds = if (params.isLoadMore()) {
            val oldFeeds = params.currentFeeds ?: emptyList()//本地列表
            val nextFeeds = focusData.feeds ?: emptyList()//新拉取的列表
            oldFeeds excludeDuplicateFeeds nextFeeds
        } else {
            focusData.feeds ?: emptyList()
        }
        return DynamicFeedResult(
            more = focusData.more,
            offset = focusData.offset,
            feeds = feeds
        )
    }

    companion object
}
