/*
 * Rejects the promise when args is null or empty; otherwise it parses them into SayHelloUserParams
 * and passes the result to handleParams. methodName is not consulted.
 */
package com.bralefen.base.rn.calculator

import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod

/**
 * 【text】(业务说明：说一声你好)
 */
class RNSayHello : ICalculatorMethod {

    data class SayHelloUserParams(
        /**
         * 【text】(业务说明：对谁说这个你好)
         */
        var uid: String
    )

    private fun handleParams(params: SayHelloUserParams) {
    }

    override fun callMethod(
        methodName: String,
        args: String?,
        promise: Promise?
    ) {
        if(args.isNullOrEmpty()) {
            promise?.reject(NullPointerException("args is null or empty"))
    } else {
            // A null parse result is skipped without settling the promise.
            JSONUtils.fromJson(SayHelloUserParams::class.java, args)
                ?.let { handleParams(params = it)
            }
        }
    }
}
