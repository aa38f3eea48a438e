/*
 * Turns the callback-based UserNetHelper.followUser into a suspend call that resumes with true on
 * response and false on failure. A successful response also emits an RNFollowEvent marking the
 * user as followed.
 */
@file:JvmName("FollowManagerImplKt")

package com.bralefen.detail.watch.live.biz.follow

import com.bralefen.base.rn.events.RNFollowEvent
import com.bralefen.base.rn.events.RNGlobalEventFlow
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.net.UserNetHelper
import com.lidroid.xutils.BaseBean
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

suspend fun requestFollow(uid: String, liveId: String, from: String): Boolean = suspendCancellableCoroutine { continuation ->
    UserNetHelper.followUser(uid, liveId, from, object : ModelRequestListener<BaseBean?> {
        override fun onAsyncResponse(baseBean: BaseBean?) {}

        override fun onResponse(baseBean: BaseBean?) {
            RNGlobalEventFlow.emitEvent(RNFollowEvent(uid, true))

            // The isActive check skips resuming after cancellation or an earlier resume, since
            // resuming a continuation twice throws.
            if (continuation.isActive) {
                continuation.resume(true)
            }
        }

        override fun onFailure(e: HttpError?, errno: Int, error: String?, baseBean: BaseBean?) {
            if (continuation.isActive) {
                continuation.resume(false)
            }
        }
    })

}
