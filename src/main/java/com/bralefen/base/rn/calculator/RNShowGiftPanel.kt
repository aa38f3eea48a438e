/*
 * Parses args into RnShowGiftPanelEvent and posts it through RNBizEventDispatcher, then resolves
 * "{}". Empty args, an unparseable result or a missing uuid reject with IllegalArgumentException.
 * methodName is not checked.
 */
package com.bralefen.base.rn.calculator

import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.base.rn.event.RNBizEventDispatcher
import com.bralefen.base.rn.event.RnShowGiftPanelEvent

/**
 * 【text】(业务说明：RN 侧打开礼物面板)
 */
object RNShowGiftPanel : ICalculatorMethod {

    override fun callMethod(
        methodName: String,
        args: String?,
        promise: Promise?
    ) {
        if (args.isNullOrEmpty()) {
            promise?.reject(IllegalArgumentException("args is null or empty"))
            return
        }
        val event = JSONUtils.fromJson(RnShowGiftPanelEvent::class.java, args)
        // An empty uuid is treated like a missing one, so {"uuid":""} is rejected as well.
        if (event == null || event.uuid.isNullOrEmpty()) {
            promise?.reject(IllegalArgumentException("invalid args or missing uuid"))
            return
        }
        RNBizEventDispatcher.postGiftPanel(event)
        promise?.resolve("{}")
    }
}
