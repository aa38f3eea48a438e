/*
 * Runs a work feed request by turning the use-case params into service params and calling the
 * service. A successful FocusData becomes a WorkFeedResult, while a Failure passes through
 * unchanged.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class WorkFeedUseCase(private val service: WorkFeedService) : UseCase<WorkFeedResult, WorkFeedParams>() {

    companion object {

        /**
         * 得到结果
         */
        private fun onEither(
            onResult: (Either<Failure, WorkFeedResult>) -> Unit,
            params: WorkFeedParams,
            either: Either<Failure, FocusData>
        ) {
            onResult(either.map {
                focusData -> focusData.toResult(params)
            })
        }

        /**
         * On load-more, the returned page is combined with params.currentFeeds through
         * excludeDuplicateFeeds. On a refresh, only the returned page is kept. A null list on
         * either side counts as empty, and more and offset are copied from the response.
         */
        private fun FocusData.toResult(params: WorkFeedParams): WorkFeedResult {
            val feeds = if (params.isLoadMore) {
                val oldFeeds = params.currentFeeds ?: emptyList()
                val newFeeds = this.feeds ?: emptyList()
                oldFeeds.excludeDuplicateFeeds(newFeeds)
            } else this.feeds ?: emptyList()
            return WorkFeedResult(more, offset, feeds)
        }
    }

    override fun run(params: WorkFeedParams, onResult: (Either<Failure, WorkFeedResult>) -> Unit) {
        val serviceParams = params.toServiceParams()
        "params:$serviceParams"
        // The original params are captured in the callback, so onEither can still read isLoadMore
        // and currentFeeds, which the service params do not carry.
        service.requestWorkFeed(serviceParams) { either -> onEither(onResult, params, either) }
    }
}
