/*
 * Parses the args into ChooseAIWorkArg and posts it on the event bus wrapped in ChooseAIWorkEvent.
 * A possibly null parse result is posted unchecked.
 */
package com.bralefen.base.rn.calculator

import androidx.compose.runtime.internal.StabilityInferred
import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.manager.EventBusManager

@StabilityInferred(parameters = 1)
class RNChooseAIWork: ICalculatorMethod {

    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        val arg = JSONUtils.fromJson(ChooseAIWorkArg::class.java, args)
        EventBusManager.getInstance().getBus().post(ChooseAIWorkEvent(arg))
    }

}
