/*
 * Wraps two callback-based identity certification calls as suspending functions: one sends
 * meta_info and returns the certify_id bean, and the other POSTs the result for a certify_id. Each
 * builds a listener that resumes the coroutine with a non-null bean from onResponse or with an
 * exception from onFailure. It then dispatches the request asynchronously and suspends until a
 * callback arrives.
 */
package com.bralefen.network.req

import com.bralefen.bean.certify.CertifyFaceBean
import com.bralefen.bean.certify.CertifyQueryResultBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object CertifyFaceRequest {

    /**
     * 获取 certify_id
     * @param metaInfos 作为 meta_info 参数上传
     */
    suspend fun fetchCertifyId(metaInfos: String): CertifyFaceBean = suspendCancellableCoroutine { continuation ->
        val listener = object : ModelRequestListener<CertifyFaceBean> {
            override fun onAsyncResponse(bean: CertifyFaceBean?) {
                // 不处理异步回调
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: CertifyFaceBean?) {
                // If msg is null, the message is built from errno; for example, errno 500 gives
                // "Unknown error: 500".
                continuation.resumeWithException(Exception(msg ?: "Unknown error: $errno"))
            }

            override fun onResponse(bean: CertifyFaceBean?) {
                if (bean != null) {
                    continuation.resume(bean)
                } else {
                    // A successful response without a bean is still treated as a failure, so the
                    // non-null return type holds.
                    continuation.resumeWithException(Exception("Response bean is null"))
                }
            }
        }
        val request = ModelRequest(HttpConstant.ZhifubaoVerification.FETCH_CERTIFY_ID, listener)
        request.addGetParameter("meta_info", metaInfos)
        HttpClient.executeAsync(request)

        // Cancelling the coroutine leaves the dispatched request running; a callback that arrives
        // afterwards resumes an already-cancelled continuation, which kotlinx ignores.
        continuation.invokeOnCancellation {
            // 取消时无需处理
        }
    }

    /**
     * 通知服务器认证结果
     * @param certifyId 认证 ID
     */
    suspend fun notifyVerificationResult(certifyId: String): CertifyQueryResultBean = suspendCancellableCoroutine { continuation ->
        val listener = object : ModelRequestListener<CertifyQueryResultBean> {
            override fun onAsyncResponse(bean: CertifyQueryResultBean?) {
                // 不处理异步回调
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: CertifyQueryResultBean?) {
                continuation.resumeWithException(Exception(msg ?: "Unknown error: $errno"))
            }

            override fun onResponse(bean: CertifyQueryResultBean?) {
                if (bean != null) {
                    continuation.resume(bean)
                } else {
                    continuation.resumeWithException(Exception("Response bean is null"))
                }
            }
        }
        // 1: POST 请求
        val request = ModelRequest(1, HttpConstant.ZhifubaoVerification.NOTIFY_VERIFICATION_RESULT, listener)
        request.addPostParameter("certify_id", certifyId)
        // The outcome is always reported as not cancelled with error code 0; only certify_id
        // varies between calls.
        request.addPostParameter("is_canceled", "0")
        request.addPostParameter("error_code", "0")
        HttpClient.executeAsync(request)

        continuation.invokeOnCancellation {
            // 取消时无需处理
        }
    }
}
