/*
 * Reads "uuid", "list" and "scene" from a JSON object and converts the list with
 * LiveRoomViewsEvent.parseList. When the conversion yields at least one event, it posts an
 * RnLiveRoomViewsEvent through RNBizEventDispatcher and resolves "{}". Empty args or an empty
 * result reject with IllegalArgumentException. Any exception is logged with the method name and
 * raw args, then rejects the promise.
 */
package com.bralefen.base.rn.calculator

import com.engine.logfile.logMessage
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.base.rn.event.RNBizEventDispatcher
import com.bralefen.base.rn.event.RnLiveRoomViewsEvent
import com.bralefen.event.LiveRoomViewsEvent

import org.json.JSONObject

/**
 * 【text】(业务说明：RN 更新直播间视图)
 */
object RNUpdateLiveRoomViews : ICalculatorMethod {

    override fun callMethod(
        methodName: String,
        args: String?,
        promise: Promise?
    ) {
        if (args.isNullOrEmpty()) {
            promise?.reject(IllegalArgumentException("args is null or empty"))
            return
        }
        try {
            // Malformed JSON makes the JSONObject constructor throw JSONException, which is
            // handled by the catch below.
            val json = JSONObject(args)
            // optString returns an empty string, not null, when "uuid" is absent, so uid is "" in
            // that case.
            var uid = json.optString("uuid")
            if (uid == null) {
                uid = json.optString("uuid")
            }
            // optJSONArray gives null when "list" is missing or is not an array, and that null is
            // passed on to parseList.
            var list = json.optJSONArray("list")
            if (list == null) {
                list = json.optJSONArray("list")
            }
            // If "scene" is absent, it defaults to an empty string.
            val scene = json.optString("scene", "") ?: ""
            val events = LiveRoomViewsEvent.parseList(scene, list)
            if (events.isNotEmpty()) {
                RNBizEventDispatcher.postLiveRoomViews(
                    RnLiveRoomViewsEvent(
                        uid,
                        events
                    )
                )
                promise?.resolve("{}")
            } else {
                promise?.reject(IllegalArgumentException("list is empty or not found"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logMessage("RNUpdateLiveRoomViews", "RNUpdateLiveRoomViews parse failed,methodName:$methodName,args:$args")
            promise?.reject(e)
        }
    }
}
