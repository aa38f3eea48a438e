/*
 * Sends the join group chat request and reports its outcome through a callback. The service builds
 * a GET request from the params and starts it asynchronously. The listener turns the JSON reply
 * into an ApplyGroupChatResult, runs it through the caller's transform, and passes the value or a
 * failure to onResult.
 */
package com.bralefen.imchat.group

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

class ApplyGroupChatServiceImpl: GetService<ApplyGroupChatParams, ApplyGroupChatResult> {
    override fun <T> run(
            params: ApplyGroupChatParams,
            onResult: (Either<Failure, T>) -> Unit,
            transform: (ApplyGroupChatResult) -> T
    ) {
        // method 0: GET
        val request = JsonRequest(0, "https://" + HttpConstant.HOST + "/group/applyJoin",
            object : JsonRequestListener {
                // Every failure reaches the caller as a plain ServerError, and errno, msg and data
                // are dropped.
                override fun onFailure(httpError: HttpError?, errno: Int, msg: String?, data: JSONObject?) {
                    onResult(Either.Left(Failure.ServerError()))
                }

                override fun onResponse(json: JSONObject?) {
                    val result = if (json != null) {
                        // If "join_check" is missing or not a number, it counts as JOIN_DIRECT
                        // (1). For example, an empty reply object {} yields joinCheck 1.
                        val joinCheck = json.optInt("join_check", ApplyGroupChatResult.JOIN_DIRECT)
                        Either.Right(transform.invoke(ApplyGroupChatResult(joinCheck)))
                    } else {
                        // A null body is reported as ServerError, the same as a transport failure.
                        Either.Left(Failure.ServerError())
                    }
                    onResult(result)
                }
            })

        // The anchor id is sent under the "author" query key and left out when null. The gid is
        // also left out when null.
        params.anchorId?.let {
            request.addGetParameter("author", it)
        }
        request.addGetParameter("traceid", params.traceid)
        params.gid?.let {
            request.addGetParameter("gid", it.toString())
        }

        // The request is only sent after every query parameter has been added. Results come back
        // later through the listener.
        HttpClient.executeAsync(request)
    }

}
