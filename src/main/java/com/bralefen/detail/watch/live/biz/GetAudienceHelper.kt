/*
 * Turns the callback-based UserHttpManager.requestAudiences into a suspend function that always
 * returns an HjResponse instead of throwing.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatAudiences
import com.bralefen.detail.watch.live.biz.core.HjResponse
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserHttpManager
import com.lidroid.xutils.BaseBean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * On success, resumes with the data from toChatAudiences. On failure, resumes with the error,
 * errno and message and null data. The isActive checks skip resuming once the caller has been
 * cancelled.
 */
suspend fun fetchAudiences(liveId: String, noCache: Boolean = true): HjResponse<ChatAudiences> =
    suspendCancellableCoroutine {
        val listener = object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(bean: BaseBean?) {
                val audiences = try {
                    bean?.let { bean -> UserHttpManager.toChatAudiences(bean, liveId) }
                } catch (e: Throwable) {
                    null
                }
                if (it.isActive)
                    it.resume(HjResponse(data = audiences))
            }

            override fun onFailure(e: HttpError, errno: Int, msg: String, response: BaseBean?) {
                if (it.isActive) {
                    it.resume(
                        HjResponse(e, errno, msg, null)
                    )
                }
            }

            // Ignored; this listener resumes only from onAsyncResponse and onFailure.
            override fun onResponse(response: BaseBean?) {}
        }
        UserHttpManager.getInstance().requestAudiences(liveId, noCache, listener)
    }
