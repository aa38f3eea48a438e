/*
 * Turns a model request callback into the result of a suspended coroutine: whether the feed still
 * exists as a live feed.
 */
package com.bralefen.detail.watch.live.mini

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class FeedExistListener(
    private val continuation: CancellableContinuation<Boolean>
) : ModelRequestListener<BaseFocusFeed?> {

    @Suppress("EmptyMethod")
    override fun onAsyncResponse(response: BaseFocusFeed?) {
        // do nothing
    }

    /**
     * A failed request resumes with true, so a network error does not count the feed as gone.
     */
    override fun onFailure(httpError: HttpError?, errno: Int, errmsg: String?, response: BaseFocusFeed?) {
        continuation.resume(true)
    }

    /**
     * A null response resumes with false; otherwise the result is true only for a LiveFeed.
     */
    override fun onResponse(response: BaseFocusFeed?) {
        response ?: run {
            continuation.resume(false)
            return
        }
        continuation.resume(response is LiveFeed)
    }
}
