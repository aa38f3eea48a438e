/*
 * Wraps HotFeedServiceImpl with a one-slot, single-use cache. prefetch stores a successful network
 * result and stamps it with elapsedRealtime. request then serves that feed in place of a network
 * call when it qualifies. A served feed is cleared at once, so the next request goes to the
 * network even inside the freshness window. All state sits on the object, so every caller shares
 * the one slot.
 */
package com.bralefen.home.channels.hot

import android.os.SystemClock
import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.thread.ThreadUtils

object CachedHotFeedServiceImpl : HotFeedService {
    private val network = HotFeedServiceImpl
    const val MAX_CACHE_ITEMS = 8
    private const val CACHE_DURATION_MS = 5_000
    private var cachedTime = 0L
    private var cachedFeed: FocusData? = null

    fun prefetch() {
        network.request(params = HotFeedParams(type = "live", tag = "", isCache = true).toServiceParams()) {
            it.fold({ failure: Failure ->
                    "failed!$failure" }) {
                // Only success stamps the time; a failure leaves any earlier feed and time as they
                // were.
                cachedTime = SystemClock.elapsedRealtime()
                cachedFeed = it
            }
        }
    }

    override fun request(params: HotFeedServiceParams, onResult: (Either<Failure, FocusData>) -> Unit) {
        if (isCacheValid(params)) {
            // Captured into a local because clearCache below nulls the field before the posted
            // callback runs.
            val feed = cachedFeed!!
            ThreadUtils.post {
                onResult(Either.Right(feed))
            }
            clearCache()
        } else {
            network.request(params, onResult)
        }
    }

    // A prefetched feed is served only for "live" requests while it is still fresh.
    private fun isCacheValid(params: HotFeedServiceParams): Boolean {
        val elapsed = SystemClock.elapsedRealtime() - cachedTime
        "cachedIsNull:${cachedFeed == null},elapsed:$elapsed"
        // Example: if a feed is prefetched at 10,000 ms, a request at 14,999 ms gets it, but one
        // at 15,000 ms does not, because the check is strictly less than.
        return if (cachedFeed == null) false else (elapsed < CACHE_DURATION_MS && params.hotType == "live" && cachedFeed?.feeds?.isNotEmpty() == true)
    }

    private fun clearCache() {
        cachedFeed = null
    }
}
