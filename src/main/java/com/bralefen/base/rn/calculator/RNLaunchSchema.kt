/*
 * Opens an RN-provided url in the in-app H5 page, with an optional withDic value added as a
 * parameter.
 */
package com.bralefen.base.rn.calculator

import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.BaseApplication
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.utils.JumpUtils

/**
 * RN链接
 */
class RNLaunchSchema : ICalculatorMethod {
    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        // Unparsable args return silently.
        val arg = JSONUtils.fromJson(LaunchSchemaArg::class.java, args) ?: return
        val url = arg.url
        val withDic = arg.withDic
        // When withDic is null or empty, the url stays as it is. Otherwise withDic is appended
        // under the key "withDic".
        val newUrl = if (withDic.isNullOrEmpty()) {
            url
        } else {
            JumpUtils.H5Inner.appendParams(url, mapOf("withDic" to arg.withDic))
        }
        // Without a current activity nothing starts. The page is started from that activity.
        val currentActivity = BaseApplication.getInstance().weakCurrentActivity ?: return
        JumpUtils.H5Inner.create(newUrl).startWith(currentActivity)
    }
}
