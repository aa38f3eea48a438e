/*
 * Parses the args into CloseDynamicStatementArg and posts a CloseDynamicStatementEvent on the
 * event bus. The promise is not touched here, and a null parse result is still forwarded.
 */
package com.bralefen.base.rn.calculator

import androidx.compose.runtime.internal.StabilityInferred
import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.dynamicpublish.dialog.dynamicstatement.CloseDynamicStatementArg
import com.bralefen.dynamicpublish.dialog.dynamicstatement.CloseDynamicStatementEvent
import com.bralefen.manager.EventBusManager

@StabilityInferred(parameters = 1)
class RNCloseStatementPage : ICalculatorMethod {
    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        val arg = JSONUtils.fromJson(CloseDynamicStatementArg::class.java, args)
        EventBusManager.getInstance().getBus().post(CloseDynamicStatementEvent(arg))
    }
}
