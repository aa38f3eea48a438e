/*
 * Parses a uid from the JS args into AtUserParams and passes it on to handleParams. A parse that
 * yields null does nothing.
 */
package com.bralefen.base.rn.calculator

import androidx.compose.runtime.internal.StabilityInferred
import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod

@StabilityInferred(parameters = 1)
class RNAtUser : ICalculatorMethod {

    override fun callMethod(methodName: String, argsString: String?, promise: Promise?) {
        if (argsString.isNullOrEmpty()) {
            // Both null and "" are rejected, with NullPointerException rather than
            // IllegalArgumentException.
            promise?.reject(NullPointerException("args is null or empty"))
            return
        }
        val atUserParams = JSONUtils.fromJson(AtUserParams::class.java, argsString)
        atUserParams?.let {
            handleParams(it)
        }
    }

    private fun handleParams(atUserParams: AtUserParams) {
    }

    data class AtUserParams(val uid: String)
}
