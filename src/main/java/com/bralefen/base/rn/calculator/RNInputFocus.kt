/*
 * Turns an RN focus request into an event-bus event that carries the requested focus flag.
 */
package com.bralefen.base.rn.calculator

import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.main.focus.event.InputFocusEvent
import com.bralefen.manager.EventBusManager

/**
 * RN请求改变输入框焦点,JSBridge
 */
class RNInputFocus : ICalculatorMethod {
    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        // If args do not parse, nothing is posted.
        JSONUtils.fromJson(InputFocusArg::class.java, args)?.run {
            // Subscribers on the event bus receive the onFocus value as it was sent.
            EventBusManager.getInstance().getEventBus().post(InputFocusEvent(this.onFocus))
        }
    }
}
