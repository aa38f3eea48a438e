/*
 * Bridges a React Native call to the event bus by parsing the JSON args into UploadImgParams and
 * posting an UploadImgEvent built from its msg and uuid. Empty or null args reject the promise.
 */
package com.bralefen.base.rn.calculator

import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.main.focus.event.UploadImgEvent
import com.bralefen.main.focus.event.UploadImgParams
import com.bralefen.manager.EventBusManager

class RNUploadImg : ICalculatorMethod {

    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        if (!args.isNullOrEmpty()) {
            val arg = JSONUtils.fromJson(UploadImgParams::class.java, args)
            // If parsing yields null, nothing is posted and the promise is left untouched.
            if (arg != null) EventBusManager.getInstance().bus.post(UploadImgEvent(arg.msg, arg.uuid))
        } else {
            promise?.reject(NullPointerException("args is null or empty"))
        }
    }
}
