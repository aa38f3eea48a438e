/*
 * Asks the server whether a resource may be shared and reports the answer through
 * ShareControlListener. requestCanShare adds only the non-null uid, type and resourceId as query
 * parameters and sends the request asynchronously. It logs the start, the response and any
 * failure.
 */
package com.bralefen.share

import com.engine.logfile.LogManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

class ShareControlManager {
    fun requestCanShare(
        from: String?,
        uid: String?,
        type: String?,
        resourceId: String?,
        listener: ShareControlListener
    ) {
        // from is only logged here; it is not sent with the request.
        LogManager.getInstance().log("ShareControlManager", "requestCanShare start from:$from uid:$uid type:$type resourceId:$resourceId")
        val jsonRequestListener: JsonRequestListener = object : JsonRequestListener {
            override fun onResponse(response: JSONObject) {
                LogManager.getInstance().log("ShareControlManager", "requestCanShare onResponse $response")
                // A response without a data object returns here, so the listener is never called
                // for it.
                val dataObj = response.optJSONObject("data") ?: return
                // optBoolean yields false when isShare is missing, and optString gives an empty
                // string for a missing toast.
                val isShare = dataObj!!.optBoolean("isShare")
                val toast = response.optJSONObject("data")?.optString("toast")
                listener?.onResult(isShare,toast)
            }

            // sharing is allowed when the check fails
            override fun onFailure(e: HttpError, errno: Int, msg: String?, jsonObject: JSONObject?) {
                LogManager.getInstance().log("ShareControlManager", "requestCanShare onFailure errno:$errno msg:$msg")
                listener?.onResult(true,"")
            }
        }
        val request: HttpRequest<JSONObject> = JsonRequest(0, HttpConstant.CAN_SHARE_URL, jsonRequestListener)
        uid?.apply { request.addGetParameter("uid", this) }
        type?.apply { request.addGetParameter("type", this) }
        resourceId?.apply { request.addGetParameter("resource_id", this) }
        HttpClient.executeAsync(request)
    }
}
