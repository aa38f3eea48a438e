/*
 * Posts a CloseDrawerScreenEvent on the event bus. The method name, the args and the promise are
 * all ignored.
 */
package com.bralefen.base.rn.calculator

import androidx.compose.runtime.internal.StabilityInferred
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.main.drawer.event.CloseDrawerScreenEvent
import com.bralefen.manager.EventBusManager

@StabilityInferred(parameters = 1)
class RNCloseDrawerScreen : ICalculatorMethod {
    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        EventBusManager.getInstance().getBus().post(CloseDrawerScreenEvent())
    }
}
