/*
 * Runs one dynamic feed fetch: run turns caller params into service params with toServiceParams
 * and calls the service with a callback, then deliverResult maps a successful FocusData into
 * MyDynamicFeedResult through Either.map. On load more, the new page is checked against
 * currentFeeds so already shown items are dropped.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class MyDynamicFeedUseCase(private val service: MyDynamicFeedService) : UseCase<MyDynamicFeedResult, MyDynamicFeedParams>() {

    companion object {}

    override fun run(params: MyDynamicFeedParams, onResult: (Either<Failure, MyDynamicFeedResult>) -> Unit) {
        val serviceParams = params.toServiceParams()
        service.request(serviceParams){ either -> deliverResult(onResult, params,either)}
    }

    private fun deliverResult(
        onResult: (Either<Failure, MyDynamicFeedResult>) -> Unit,
        params: MyDynamicFeedParams,
        either: Either<Failure, FocusData>
    ) {
        onResult(either.map { buildResult(params,it) })
    }

    /**
     * more and offset come straight from the response and only the list is filtered, with a null
     * response list read as empty.
     */
    private fun buildResult(params: MyDynamicFeedParams, focusData: FocusData): MyDynamicFeedResult {
        // 加载更多时去掉已展示过的动态
        val feeds = if(params.isLoadMore()){
            (params.currentFeeds?: listOf()).excludeDuplicateFeeds(focusData.feeds?: listOf())
        }else{
            focusData.feeds?: listOf()
        }
        return MyDynamicFeedResult(focusData.more,focusData.offset,feeds)
    }
}
