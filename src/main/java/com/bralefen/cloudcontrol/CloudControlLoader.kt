package com.bralefen.cloudcontrol

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

/**
 * Loads the server's cloud-control settings (Other/CLOUD_CONTROL, data: an object of key and value)
 * at start and hands each key that ControlManageHelper registers a processor for to that processor:
 * the record is stored (ControlManager) and applied (the value kept under its key, where the app's
 * switches read it back). Keys without a processor are left alone.
 */
object CloudControlLoader {

    @JvmStatic
    fun load() {
        HttpClient.executeAsync(JsonRequest(HttpConstant.Other.CLOUD_CONTROL, object : JsonRequestListener {
            override fun onResponse(jsonObject: JSONObject?) {
                apply(jsonObject?.optJSONObject("data"))
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
            }
        }))
    }

    @JvmStatic
    fun apply(data: JSONObject?) {
        data ?: return
        for (key in data.keys()) {
            val processor = ControlManageHelper.processors[key] ?: continue
            val info = processor.resolve(key, data.optString(key)) ?: continue
            ControlManager.getInstance().save(info)
            processor.apply(info)
        }
    }
}
