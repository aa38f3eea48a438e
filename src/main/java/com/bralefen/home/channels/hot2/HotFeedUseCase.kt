/*
 * Fetches hot-channel feeds through the injected service and turns the returned FocusData into a
 * HotFeedResult for the caller's callback.
 */
package com.bralefen.home.channels.hot2

import com.bralefen.bean.feed.FocusData
import com.bralefen.home.channels.hot.HotFeedParams
import com.bralefen.home.channels.hot.HotFeedResult
import com.bralefen.home.channels.hot.HotFeedServiceParams
import com.bralefen.home.channels.hot.mergeFeeds
import com.bralefen.home.channels.hot.toFeedList
import com.bralefen.home.channels.hot.toServiceParams
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class HotFeedUseCase(private val service: GetServiceE<HotFeedServiceParams,FocusData>) : UseCase<HotFeedResult, HotFeedParams>() {

    override fun run(params: HotFeedParams, onResult: ((Either<Failure, HotFeedResult>) -> Unit)) {
        val serviceParam = params.toServiceParams()
        StringBuilder().append("params:").append(serviceParam)
        service.request(serviceParam) {
            // map converts the service's FocusData using the original params, which decide whether
            // pages are merged.
            it.map {
                it.toHotFeedResult(params)
            }.let { onResult(it) }

        }
    }

    private fun FocusData.toHotFeedResult(params: HotFeedParams): HotFeedResult {
        // On load-more the new page is merged into params.currentFeeds; otherwise it replaces
        // them. A null feed list counts as empty.
        val finalFeedsList = if (params.isLoadMore) {
            mergeFeeds(params.currentFeeds, feeds ?: emptyList())
        } else {
            feeds ?: emptyList()
        }
        // The fourth flag is true only when hotPosition equals "tuijian"; the comparison is
        // null-safe.
        return HotFeedResult(more, offset, toFeedList(finalFeedsList), "tuijian" == this.hotPosition, this.settingsName, false)
    }
    companion object{
    }
}
