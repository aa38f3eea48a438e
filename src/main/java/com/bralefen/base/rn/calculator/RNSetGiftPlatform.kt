/*
 * Reads a multi-PK state from RN. It requires non-empty args that parse into RnMultiPkStateEvent,
 * posts the event through RNBizEventDispatcher, and resolves "{}". Empty or unparseable args
 * reject with IllegalArgumentException. methodName is not checked.
 */
package com.bralefen.base.rn.calculator

import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.base.rn.event.RNBizEventDispatcher
import com.bralefen.base.rn.event.RnMultiPkStateEvent

/**
 * 【text】(业务说明：RN 侧下发多人 PK 状态到礼物平台)
 */
object RNSetGiftPlatform : ICalculatorMethod {

    override fun callMethod(
        methodName: String,
        args: String?,
        promise: Promise?
    ) {
        if (args.isNullOrEmpty()) {
            promise?.reject(IllegalArgumentException("args is null or empty"))
            return
        }
        val event = JSONUtils.fromJson(RnMultiPkStateEvent::class.java, args)
        if (event == null) {
            promise?.reject(IllegalArgumentException("invalid args"))
            return
        }
        // Dispatch happens before resolving, so the promise settles only after postMultiPkState
        // returns.
        RNBizEventDispatcher.postMultiPkState(event)
        promise?.resolve("{}")
    }
}
