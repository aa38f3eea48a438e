/*
 * Parses args into RnShowMiniEvent, posts it through RNBizEventDispatcher, and resolves "{}".
 * Empty args, an unparseable result or an absent uid reject with IllegalArgumentException.
 * methodName is not checked.
 */
package com.bralefen.base.rn.calculator

import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.base.rn.event.RNBizEventDispatcher
import com.bralefen.base.rn.event.RnShowMiniEvent

/**
 * 【text】(业务说明：RN 侧打开 Mini 页)
 */
object RNShowMini : ICalculatorMethod {

    override fun callMethod(
        methodName: String,
        args: String?,
        promise: Promise?
    ) {
        if (args.isNullOrEmpty()) {
            promise?.reject(IllegalArgumentException("args is null or empty"))
            return
        }
        val event = JSONUtils.fromJson(RnShowMiniEvent::class.java, args)
        // An empty uid string fails the check in the same way as a missing one.
        if (event == null || event.uid.isNullOrEmpty()) {
            promise?.reject(IllegalArgumentException("invalid args or missing uid"))
            return
        }
        RNBizEventDispatcher.postMiniEvent(event)
        promise?.resolve("{}")
    }
}
