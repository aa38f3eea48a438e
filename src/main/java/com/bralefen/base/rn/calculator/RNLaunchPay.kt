/*
 * Receives RN pay requests made of a type and an amount string.
 */
package com.bralefen.base.rn.calculator

import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod

class RNLaunchPay : ICalculatorMethod {

    data class LaunchPayParams(
        private val type: String,

        /**
         * 支付金额数据
         */
        private val amount: String
    )

    override fun callMethod(methodName: String, args: String?, promise: Promise?) {

        /**
         * Empty or null args reject with a NullPointerException before any parsing.
         */
        if (args.isNullOrEmpty()) {
            promise?.reject(NullPointerException("args is null or empty"))
            return
        }

        /**
         * Args that fail to parse are dropped, and the promise is not settled.
         */
        JSONUtils.fromJson(LaunchPayParams::class.java, args)?.let { params ->
            handleParams(params)
        }
    }

    private fun handleParams(params: LaunchPayParams) {
    }
}
