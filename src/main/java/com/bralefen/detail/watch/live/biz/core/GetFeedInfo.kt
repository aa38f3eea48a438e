/*
 * Fetches one feed by relate id as a suspend call: a callback request is started and the coroutine
 * waits until the listener resumes it with an HjResponse. Success carries only the parsed feed,
 * while a failure carries the error, number, message and any parsed bean.
 */
package com.bralefen.detail.watch.live.biz.core

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

suspend fun getFeedInfo(relateId: String): HjResponse<BaseFocusFeed> =
    suspendCancellableCoroutine { continuation ->
        val listener = object : ModelRequestListener<BaseFocusFeed> {
            override fun onAsyncResponse(bean: BaseFocusFeed?) {
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: BaseFocusFeed?) {
                // failures with errno -1 are not delivered to the caller
                if (errno == -1) return
                // The isActive check keeps a late callback from resuming a coroutine that was
                // already cancelled or resumed.
                if (continuation.isActive) {
                    continuation.resume(
                        HjResponse(
                            e = e,
                            errno = errno,
                            msg = msg,
                            data = bean,
                        )
                    )
                }
            }

            override fun onResponse(bean: BaseFocusFeed?) {
                if (continuation.isActive) {
                    continuation.resume(HjResponse(data = bean))
                }
            }
        }
        val params = HashMap<String, String>()
        params["relateid"] = relateId
        params["privacy"] = "Y"
        // The relate id and a fixed privacy flag go into the feed URL's query, and FocusFeedParser
        // turns the reply into a BaseFocusFeed.
        val url = HttpUtils.buildUrl(HttpConstant.FEED.url, params)
        HttpClient.executeAsync(ModelAdapterRequest(url, listener, BaseFocusFeed.FocusFeedParser()))
    }
