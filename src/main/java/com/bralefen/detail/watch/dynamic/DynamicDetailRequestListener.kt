/*
 * Turns a callback-based model request into a coroutine result: a response or a failure resumes
 * the waiting continuation with an HjResponse.
 */
package com.bralefen.detail.watch.dynamic

import com.bralefen.detail.watch.live.biz.core.HjResponse
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class DynamicDetailRequestListener(private val continuation: CancellableContinuation<HjResponse<DynamicDetail>>) : ModelRequestListener<DynamicDetail> {
    override fun onAsyncResponse(response: DynamicDetail?) {

    }

    override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: DynamicDetail?) {
        // The isActive check skips the resume once the continuation is cancelled or already
        // completed.
        if (continuation.isActive) {
            continuation.resume(HjResponse(e, errno, msg, response))
        }
    }

    override fun onResponse(focusFeed: DynamicDetail?) {
        if (continuation.isActive) {
            continuation.resume(HjResponse(data = focusFeed))
        }
    }

}
