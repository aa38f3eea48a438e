/*
 * Loads a user's wallet pocket as a suspend call by posting security parameters and waiting for
 * the JSON listener to resume the coroutine. A reply with a "data" key is mapped into
 * HostPocketEntity. A failure resumes with its error, number and message and no data. Each branch
 * checks isActive before resuming, so a callback that arrives after cancellation is dropped.
 */
package com.bralefen.detail.watch.live.biz.core

import com.engine.utils.JSONUtils
import com.bralefen.XpackConfig
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.SecurityPostJsonRequest
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import org.json.JSONObject

suspend fun getPocket(uid: String, feedId: String?, guestLevel: String): HjResponse<HostPocketEntity> =
    suspendCancellableCoroutine { continuation ->
        val listener = object : JsonRequestListener {
            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                jsonObject: JSONObject?
            ) {
                if (continuation.isActive) {
                    continuation.resume(
                        HjResponse(
                            e = e,
                            errno = errno,
                            msg = msg,
                            data = null,
                        )
                    )
                }
            }

            override fun onResponse(jsonObj: JSONObject?) {
                if (jsonObj != null && jsonObj.has("data")) {
                    // Only the "data" object is passed on, as a string; if that key holds no
                    // object, data is null and goes to fromJson as null.
                    val data = jsonObj.optJSONObject("data")?.toString()
                    val bean = JSONUtils.fromJson(HostPocketEntity::class.java, data)
                    if (continuation.isActive) {
                        continuation.resume(HjResponse(data = bean))
                    }
                } else if (continuation.isActive) {
                    // A reply without data resumes with none, as a failure does.
                    continuation.resume(HjResponse(data = null))
                }
            }
        }
        val params = HashMap<String, String>()
        // Only the f parameter goes in the URL; user id, guest level and feed id travel as
        // security post parameters.
        params["f"] = XpackConfig.getFParam()
        val url = HttpUtils.buildUrl(HttpConstant.WALLET.url, params)
        val request: HttpRequest<JSONObject> = SecurityPostJsonRequest(url, listener)
        request.addSecurityPostParameter("userid", uid)
        request.addSecurityPostParameter("guest_level", guestLevel)
        // A null or empty feed id leaves feedid out of the post entirely.
        if (feedId?.isNotEmpty() == true) {
            request.addSecurityPostParameter("feedid", feedId)
        }
        HttpClient.executeAsync(request)
    }
