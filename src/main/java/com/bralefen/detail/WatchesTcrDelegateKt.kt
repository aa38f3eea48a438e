/*
 * Converts cloud-game channel events into JS bridge result objects, each carrying the port and an
 * errno of 0 on success or 1 on failure.
 */
package com.bralefen.detail

import com.bralefen.h5plugin.utils.JSBridgeUtil
import com.bralefen.tcr.TcrViewModel.TcrChannelEvent
import org.json.JSONObject
import kotlin.text.Charsets

internal fun TcrChannelEvent.toJsonObject(): JSONObject {
    return when (this) {
        is TcrChannelEvent.ErrorEvent -> {
            val jsonObject = JSONObject()
            jsonObject.put("port", port)
            jsonObject.put("code", code)
            // An empty or null message is left out, so the JSON has only port and code.
            if (msg.isNullOrEmpty().not()) {
                jsonObject.put("msg", msg)
            }
            JSBridgeUtil.buildResult(1, "send message failed", jsonObject)!!
        }

        is TcrChannelEvent.MessageEvent -> {
            val jsonObject = JSONObject()
            jsonObject.put("port", port)
            if (data != null) {
                // Remaining buffer bytes are decoded as UTF-8 text; a null buffer gives a reply
                // with only the port.
                val data = Charsets.UTF_8.decode(data).toString()
                jsonObject.put("msg", data)
            }
            JSBridgeUtil.buildResult(0, "", jsonObject)!!
        }

        is TcrChannelEvent.OnSendResult -> {
            // errno is 1 when sending failed
            val result = if (!success) 1 else 0
            val jsonObject = JSONObject()
            jsonObject.put("port", port)
            JSBridgeUtil.buildResult(result, "", jsonObject)!!
        }
    }
}
