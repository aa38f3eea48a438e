/*
 * Looks up a cloud-control config entry by the cloud_key sent from JS and resolves the promise
 * with its stored value. The lookup runs through ControlManager with a callback.
 */
package com.bralefen.base.rn.calculator

import androidx.compose.runtime.internal.StabilityInferred
import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.cloudcontrol.CallbackOnlyProcessor
import com.bralefen.cloudcontrol.ControlManager
import com.bralefen.cloudcontrol.info.ControlDBInfo

@StabilityInferred(parameters = 1)
class RNGetConfig : ICalculatorMethod {

    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        val request = JSONUtils.fromJson(RNGetConfigRequest::class.java, args)
        if (request == null) {
            // Args that can't be parsed resolve "" at once instead of rejecting.
            promise?.resolve("")
        } else {
            ControlManager.getInstance().getConfig(request.cloud_key, object : CallbackOnlyProcessor() {
                override fun onResult(controlDBInfo: ControlDBInfo?) {
                    // A missing record and a null value both resolve "", so JS sees them the same
                    // as an empty value.
                    promise?.resolve(controlDBInfo?.value ?: "")
                }
            })
        }
    }
}
