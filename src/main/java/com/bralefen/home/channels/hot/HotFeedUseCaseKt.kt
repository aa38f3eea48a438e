/*
 * Wraps HotFeedUseCase's callback API in a suspend call. Also holds the helpers it relies on,
 * which map request parameters to service parameters and drop already-seen feeds on load more.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.BaseFeed
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

suspend fun loadFeed(params: HotFeedParams): HotFeedResult? {
    return suspendCancellableCoroutine { cont ->
        HotFeedUseCase(HotFeedServiceImpl2).execute(params) {
            // A failure reaches the caller only as null, and the isActive checks skip resuming
            // once the coroutine has been cancelled or completed.
            it.fold({
                if (cont.isActive) cont.resume(null)
            }, {
                if (cont.isActive) cont.resume(it)
            })
        }
    }
}

fun HotFeedParams.toServiceParams(): HotFeedServiceParams {
    return HotFeedServiceParams(
        pageCount,
        tag,
        type,
        offset,
        real_feeds,
        isRefresh
    )
}

// 去掉 relateid 已在 origin 中出现过的 feed
fun <T : BaseFeed> mergeFeeds(origin: List<T>, toadd: List<T>): List<T> {
    return if (origin.isNotEmpty()) {
        // Every current feed may carry several related ids, so they are flattened into one set for
        // the lookups.
        val relateIDS = origin.flatMap {
            it.listRelateid
        }.toSet()
        toadd.filterNot {
            relateIDS.contains(it.relateid)
        }
    } else {
        toadd
    }
}

fun toFeedList(feeds: List<BaseFeed>): List<BaseFeed> = feeds
