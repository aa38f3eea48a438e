/*
 * Picks an endpoint from the concrete service type, the request type and the cloud-control switch,
 * then sends the request and turns the returned FocusData into a HotFeedResult. The parseCache
 * flag set while picking the endpoint is passed through the callback into buildResult. There it
 * decides whether a load-more page is appended as is or deduplicated, and it is also copied into
 * the result.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.cloudcontrol.XPackCloudControlHelper
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map
import com.bralefen.network.HttpConstant

class HotFeedUseCase(private val service: HotFeedService) : UseCase<HotFeedResult, HotFeedParams>() {
    override fun run(params: HotFeedParams, onResult: (Either<Failure, HotFeedResult>) -> Unit) {
        val serviceParams = params.toServiceParams()
        // dynamic 类型加载更多时直接追加，不去重
        var parseCache = false
        // Only a HotFeedServiceImpl is changed here: it gets the audit endpoint when cloud control
        // is on and the hot-card endpoint otherwise; any other service type keeps its url.
        if (XPackCloudControlHelper.isEnabled()) {
            val url =
                HttpConstant.Audit.HOT_FEED
            (service as? HotFeedServiceImpl)?.url = url
        } else (service as? HotFeedServiceImpl)?.url = HttpConstant.HotCard.HOT_CARD

        (service as? HotFeedServiceImpl2)?.let {
            // The dynamic check comes before the cloud-control switch, so dynamic requests always
            // use the new hot-feed endpoint and set parseCache, on refresh as well as on load
            // more.
            if (params.type == "dynamic") {
                it.url = HttpConstant.FEED.NEW_HOT_FEED
                parseCache = true
            } else
                it.url = if (XPackCloudControlHelper.isEnabled())
                    HttpConstant.Audit.HOT_FEED
                else
                    HttpConstant.FEED.HOT_FEED
        }
        service.request(serviceParams) {
            notifyResult(
                onResult,
                params,
                parseCache,
                it
            )
        }

    }

    companion object {
        private fun notifyResult(
            onResult: (Either<Failure, HotFeedResult>) -> Unit,
            params: HotFeedParams,
            parseCache: Boolean,
            either: Either<Failure, FocusData>
        ) {
            val result: Either<Failure, HotFeedResult> = either.map { focus ->
                focus.buildResult(params, parseCache)
            }
            onResult(result)
        }

        private fun FocusData.buildResult(
            params: HotFeedParams,
            parseCache: Boolean
        ): HotFeedResult {
            val feeds: List<BaseFeed> = if (params.isLoadMore) {
                // 加载更多
                if (parseCache) {
                    if (params.currentFeeds.isEmpty()) this.feeds.orEmpty()
                    else params.currentFeeds + this.feeds.orEmpty()
                } else {
                    // On this path the result holds only the new page's items whose relateid is
                    // absent from the current feeds' related ids; e.g. current ids {1,2} and new
                    // relateids 2,3 leave just the item with 3.
                    mergeFeeds(
                        params.currentFeeds,
                        this.feeds.orEmpty()
                    )
                }
            } else {
                this.feeds.orEmpty()
            }

            // The boolean is true only when hotPosition equals "tuijian"; a null or any other
            // value gives false.
            return HotFeedResult(
                more,
                offset,
                toFeedList(feeds),
                "tuijian" == hotPosition,
                settingsName,
                parseCache
            )
        }
    }
}
