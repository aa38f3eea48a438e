/*
 * Turns the callback-based ModelRequest for user info into a suspend call. It posts uid to
 * HttpConstant.Login.USER_INFO through HttpClient.executeAsync and suspends until a callback
 * fires. Success resumes with the response, which may itself be null. Failure resumes with null
 * instead of throwing.
 */
package com.bralefen.imchat.api2

import com.bralefen.bean.AuchorBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

suspend fun fetchAnchorInfo(uid: String): AuchorBean? {
    return suspendCancellableCoroutine { continuation ->
        val callback = object : ModelRequestListener<AuchorBean> {
            // Left empty, so only onResponse or onFailure resumes the caller.
            override fun onAsyncResponse(response: AuchorBean?) {
            }

            override fun onFailure(
                requestType: HttpError?,
                errorCode: Int,
                msg: String?,
                response: AuchorBean?
            ) {
                // The isActive check skips resuming once the caller is cancelled or already
                // resumed.
                if (continuation.isActive) {
                    continuation.resume(null)
                }
            }

            override fun onResponse(response: AuchorBean?) {
                if (continuation.isActive) {
                    continuation.resume(response)
                }
            }
        }
        val request = ModelRequest<AuchorBean>(
            1,
            HttpConstant.Login.USER_INFO,
            callback
        )
        request.addPostParameter(
            "uid",
            uid
        )
        HttpClient.executeAsync(request)
    }
}
