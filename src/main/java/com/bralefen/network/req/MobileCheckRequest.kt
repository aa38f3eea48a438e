/*
 * Exposes mobile verification as two suspending calls: getCode requests a code with no parameters
 * and returns its bean, and verifyCode sends the user's code as a GET parameter and returns the
 * plain BaseBean. Both turn the ModelRequest listener callbacks into coroutine results. They
 * resume with the bean on a non-null response. On a failure or a null bean they throw an Exception
 * carrying the server message, or errno when that message is null.
 */
package com.bralefen.network.req

import com.bralefen.bean.feed.MobileCheckGetCodeBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.lidroid.xutils.BaseBean
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object MobileCheckRequest {

    suspend fun getCode(): MobileCheckGetCodeBean = suspendCancellableCoroutine { continuation ->
        val listener = object : ModelRequestListener<MobileCheckGetCodeBean> {
            override fun onAsyncResponse(bean: MobileCheckGetCodeBean?) {
                // 不处理异步回调
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: MobileCheckGetCodeBean?) {
                continuation.resumeWithException(Exception(msg ?: "Unknown error: $errno"))
            }

            override fun onResponse(bean: MobileCheckGetCodeBean?) {
                if (bean != null) {
                    continuation.resume(bean)
                } else {
                    continuation.resumeWithException(Exception("Response bean is null"))
                }
            }
        }
        val request = ModelRequest(HttpConstant.MobileCheck.GET_CODE, listener)
        HttpClient.executeAsync(request)

        continuation.invokeOnCancellation {
            // 取消时无需处理
        }
    }

    suspend fun verifyCode(code: String): BaseBean = suspendCancellableCoroutine { continuation ->
        val listener = object : ModelRequestListener<BaseBean?> {
            override fun onAsyncResponse(bean: BaseBean?) {
                // 不处理异步回调
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {
                continuation.resumeWithException(Exception(msg ?: "Unknown error: $errno"))
            }

            // Although this listener accepts BaseBean?, the null check here keeps the suspending
            // result non-null.
            override fun onResponse(bean: BaseBean?) {
                if (bean != null) {
                    continuation.resume(bean)
                } else {
                    continuation.resumeWithException(Exception("Response bean is null"))
                }
            }
        }
        // 0: GET 请求
        val request = ModelRequest(0, HttpConstant.MobileCheck.VERIFY_CODE, listener)
        // The code is sent exactly as given, with no trimming or empty check.
        request.addGetParameter("code", code)
        HttpClient.executeAsync(request)

        // Nothing is cancelled here, so a response that arrives after coroutine cancellation still
        // triggers a callback whose resume is ignored.
        continuation.invokeOnCancellation {
            // 取消时无需处理
        }
    }
}
