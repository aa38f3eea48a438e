/*
 * Loads one page of the dynamic feed and, on load-more pages, drops entries the client already
 * holds. It follows the same run, deliverResult, toFeedResult path as the collection use case. The
 * converters and excludeDuplicateFeeds below serve both use cases.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

/**
 * DynamicFeedUseCase
 */
class DynamicFeedUseCase(private val service: DynamicFeedService) :
    UseCase<DynamicFeedResult, DynamicFeedParams>() {

    override fun run(
        params: DynamicFeedParams,
        onResult: (result: Either<Failure, DynamicFeedResult>) -> Unit
    ) {
        val requestParams = params.toFeedServiceParams()
        "params:${requestParams}"
        service.request(requestParams) { either ->
            deliverResult(onResult, params, either)
        }
    }

    private fun deliverResult(
        onResult: (result: Either<Failure, DynamicFeedResult>) -> Unit,
        params: DynamicFeedParams,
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
        params: DynamicFeedParams,
        focusData: FocusData
    ): DynamicFeedResult {
        // Duplicates are removed only when loading more; a first page ignores currentFeeds and
        // returns the fetched feeds, or an empty list when they are null.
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

/**
 * Passes the fields across one-to-one; more and currentFeeds are not sent, and currentFeeds is
 * read later by toFeedResult instead.
 */
fun DynamicFeedParams.toFeedServiceParams(): DynamicFeedServiceParams {
    return DynamicFeedServiceParams(
        num, offset, scene, topicTag, author
    )
}


fun DynamicCollectionFeedParams.toCollectionServiceParams(): DynamicCollectionServiceParams {
    return DynamicCollectionServiceParams(
        num, offset, scene, collection_id
    )
}

/**
 * Keeps the order of toadd and drops feeds whose relateid already appears in this list; duplicates
 * within toadd stay. An empty list returns toadd itself.
 */
infix fun <T : BaseFeed> List<String>.excludeDuplicateFeeds(toadd: List<T>): List<T> {
    return if (isEmpty()) {
        toadd
    } else {
        // A HashSet of the held ids makes each check constant time, so the filter is linear in the
        // two list sizes.
        val set = HashSet<String>(this)
        // Sized to toadd because at most every fetched feed is kept.
        val list = ArrayList<T>(toadd.size)
        for (feed in toadd) {
            if (!set.contains(feed.relateid)) {
                list.add(feed)
            }
        }
        list
    }
}
