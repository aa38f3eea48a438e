/*
 * Reads a top offset and a uuid from the JSON args and posts them as a chat-area margin event
 * through RNBizEventDispatcher. The promise resolves with "{}" on success. It is rejected on empty
 * args, a missing top value or any parse error.
 */
package com.bralefen.base.rn.calculator

import androidx.compose.runtime.internal.StabilityInferred
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.base.rn.event.RNBizEventDispatcher
import com.bralefen.base.rn.event.RnAdjustChatAreaMarginTopEvent
import org.json.JSONObject

@StabilityInferred(parameters = 1)
object RNAdjustChatAreaMarginTop : ICalculatorMethod {
    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        if (args.isNullOrEmpty()) {
            promise?.reject(IllegalArgumentException("args is null or empty"))
            return
        }

        try {
            val jsonObject = JSONObject(args)

            // When a "params" object exists, its fields take precedence and the top-level fields
            // are ignored.
            val params = jsonObject.optJSONObject("params")

            val top: Double
            val uuid: String

            if (params != null) {
                top = params.optDouble("top")
                // A missing uuid becomes "".
                uuid = params.optString("uuid")
            } else {
                top = jsonObject.optDouble("top")
                uuid = jsonObject.optString("uuid")
            }

            // optDouble returns NaN for a missing or non-numeric value, so {"top":"abc"} is
            // rejected.
            if (top.isNaN()) {
                promise?.reject(IllegalArgumentException("invalid top value"))
                return
            }

            RNBizEventDispatcher.postChatMarginTop(RnAdjustChatAreaMarginTopEvent(top = top, uuid = uuid))

            promise?.resolve("{}")
        } catch (e: Exception) {
            e.printStackTrace()
            promise?.reject(e)
        }
    }
}
