/*
 * Dispatches a named method with optional string arguments, answering through an optional Promise.
 */
package com.bralefen.base.rn

import com.facebook.react.bridge.Promise
import org.json.JSONException

interface ICalculatorMethod {
    @Throws(JSONException::class)
    fun callMethod(methodName: String, args: String?, promise: Promise?)
}
