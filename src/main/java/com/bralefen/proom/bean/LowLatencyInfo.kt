package com.bralefen.proom.bean

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

/**
 * Asks for the low-latency watch info of a party room's live; [onResult] gets the whole answer
 * (its "data" holds the info), [onFailure] runs when the request fails.
 */
fun requestLowLatencyInfo(roomId: String, liveId: String, onResult: (JSONObject?) -> Unit, onFailure: () -> Unit) {
    val request = JsonRequest(1, HttpConstant.Proom.LOW_LATENCY_INFO, object : JsonRequestListener {
        override fun onResponse(jsonObject: JSONObject?) {
            onResult(jsonObject)
        }

        override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
            onFailure()
        }
    })
    request.addPostParameter("roomid", roomId)
    request.addPostParameter("liveid", liveId)
    HttpClient.executeAsync(request)
}
