package com.bralefen.home.channels.hot

import com.bralefen.bean.FeedListWrapper
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.Params
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNet

/**
 * One page of the lives of a live window's list (listName, the window's page id): the named feed
 * list, whose live feeds are kept with the answer's more flag and offset.
 */
class GetLiveWindowFeedListUseCase : UseCase<LiveWindowFeedList, LiveWindowFeedParam>() {

    /** The list's query settings (the watch screen's pager sets them); each is sent when set. */
    var source: String? = null
    var filter: String? = null
    var sort: String? = null

    override fun run(params: LiveWindowFeedParam, onResult: (Either<Failure, LiveWindowFeedList>) -> Unit) {
        val serviceParams = ServiceParams(params)
        mapOf("source" to source, "filter" to filter, "sort" to sort).forEach { (key, value) ->
            if (!value.isNullOrEmpty()) serviceParams.map[key] = value
        }
        service.request(serviceParams) { result ->
            onResult(result.map { data ->
                val feeds = data.feeds.orEmpty().filterIsInstance<LiveFeed>()
                LiveWindowFeedList(FeedListWrapper(data.more, data.offset, feeds))
            })
        }
    }

    /** name is the list name; offset is sent only for a later page. */
    private class ServiceParams(param: LiveWindowFeedParam) : Params() {
        init {
            map["name"] = param.listName
            if (!param.offset.isNullOrEmpty()) {
                map["offset"] = param.offset
            }
        }
    }

    private companion object {
        val service = LiveServiceNet<FocusData, ServiceParams>(
            url = HttpConstant.FEED.FEEDS_BY_NAME,
            parse = ::focusDataParseFun,
            classInfo = FocusData::class.java
        )
    }
}
