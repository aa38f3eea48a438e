/*
 * Sends an asynchronous JSON request to the Nearby CLOSE_ACCOST_TIP endpoint and calls
 * successCallback only when a response arrives. On failure it shows a toast with the server
 * message, or a fixed fallback text when that message is null or empty.
 */
package com.bralefen.nearby.square

import android.text.TextUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.utils.ToastUtils
import org.json.JSONObject

fun requestNearbySquare(successCallback: () -> Unit) {
    HttpClient.executeAsync(JsonRequest(
        1,
        HttpConstant.Nearby.CLOSE_ACCOST_TIP,
        object : JsonRequestListener {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), msg)
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), "关闭失败")
                }
            }

            override fun onResponse(jsonObject: JSONObject) {
                // The response body is not read, so any non-failure reply counts as success.
                successCallback()
            }
        }
    ))
}
