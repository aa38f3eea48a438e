/*
 * Uses the same single-use prefetch cache as CachedHotFeedServiceImpl, but over
 * HotFeedServiceImpl2. A request qualifies only when its params equal a fixed default built from
 * type "live" and an empty tag. Besides the async request path, getCachedFeed lets a caller take
 * the feed synchronously. Either path empties the slot. prefetch must complete first, or both fall
 * through: request goes to the network and getCachedFeed returns null.
 */
package com.bralefen.home.channels.hot

import android.os.SystemClock
import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.thread.ThreadUtils

object CachedHotFeedServiceImpl2 : HotFeedService {
    private val network = HotFeedServiceImpl2
    /**
     * Built once and reused by prefetch, so only params comparing equal with == can hit the cache,
     * which rests on HotFeedServiceParams' equals.
     */
    private val defaultParams = HotFeedParams(
        type = "live",
        tag = "",
    ).toServiceParams()
    const val MAX_CACHE_ITEMS = 8
    private const val CACHE_DURATION_MS = 5_000
    private var cachedTime = 0L
    private var cachedFeed: FocusData? = null

    fun prefetch() {
        network.request(defaultParams) {
            it.fold({ failure: Failure ->
                "failed!$failure"
            }) {
                cachedTime = SystemClock.elapsedRealtime()
                cachedFeed = it
            }
        }
    }

    /**
     * Returns the fresh feed and empties the slot, or null when the feed is stale, mismatched or
     * empty; a second call straight after always gets null.
     */
    fun getCachedFeed(params: HotFeedServiceParams): FocusData? {
        return if (isCacheValid(params)) {
            val feed = cachedFeed
            clearCache()
            feed
        } else {
            null
        }
    }

    // A prefetched feed is served only for the default request while it is still fresh.
    fun isCacheValid(params: HotFeedServiceParams): Boolean {
        val elapsed = SystemClock.elapsedRealtime() - cachedTime
        "cachedIsNull:${cachedFeed == null},elapsed:$elapsed"
        // Example: if a feed is prefetched at 2,000 ms, a matching request at 6,999 ms is served,
        // but one at 7,000 ms, or any request with other params, is not.
        return if (cachedFeed == null) false else (
                elapsed < CACHE_DURATION_MS &&
                        params == defaultParams &&
                        cachedFeed?.feeds?.isNotEmpty() == true)
    }

    fun clearCache() {
        cachedFeed = null
    }

    override fun request(params: HotFeedServiceParams, onResult: (Either<Failure, FocusData>) -> Unit) {
        if (isCacheValid(params)) {
            // Copied to a local because clearCache runs before the posted callback reads it.
            val feed = cachedFeed!!
            ThreadUtils.post {
                onResult(Either.Right(feed))
            }
            clearCache()
        } else {
            network.request(params, onResult)
        }
    }
}
