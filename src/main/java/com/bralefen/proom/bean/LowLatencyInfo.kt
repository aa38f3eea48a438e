package com.bralefen.proom.bean

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

/**
 * Asks for the party room's low-latency watching info (room [roomId], live [liveId]); the answer's
 * JSON goes to [onSuccess], a failure to [onFail].
 */
fun requestLowLatencyInfo(roomId: String, liveId: String, onSuccess: (JSONObject?) -> Unit, onFail: () -> Unit) {
    val request = JsonRequest(0, HttpConstant.Proom.LOW_LATENCY_INFO, object : JsonRequestListener {
        override fun onResponse(jsonObject: JSONObject?) {
            onSuccess(jsonObject)
        }

        override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
            onFail()
        }
    })
    request.addGetParameter("roomid", roomId)
    request.addGetParameter("liveid", liveId)
    HttpClient.executeAsync(request)
}
