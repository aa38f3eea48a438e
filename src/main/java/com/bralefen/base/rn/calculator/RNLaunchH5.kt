/*
 * Opens the url from the RN args in the in-app H5 page.
 */
package com.bralefen.base.rn.calculator

import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.utils.JumpUtils

/**
 * RN链接
 */
class RNLaunchH5 : ICalculatorMethod {
    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        // This reuses LaunchSchemaArg and reads only its url.
        val arg = JSONUtils.fromJson(LaunchSchemaArg::class.java, args)
        if (arg != null) {
            // Unparsable args start nothing, and the promise is never used.
            JumpUtils.H5Inner.create(arg.url).start()
        }
    }
}
