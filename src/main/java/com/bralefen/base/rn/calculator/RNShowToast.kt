/*
 * Parses args into ShowToastArg and shows its msg as a toast using AppEnvLite's context.
 */
package com.bralefen.base.rn.calculator

import android.content.Context

import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.ToastUtils

/**
 * 【text】(业务说明：RN 请求原生弹出 Toast)
 */
class RNShowToast(
    private val context: Context
) : ICalculatorMethod {

    override fun callMethod(
        methodName: String,
        args: String?,
        promise: Promise?
    ) {
        // If parsing gives null, nothing is shown, and the promise is not touched on either path.
        JSONUtils.fromJson(ShowToastArg::class.java, args)?.let { toastArg ->
            ToastUtils.showToast(AppEnvLite.getContext(), toastArg.msg)
        }
    }
}
