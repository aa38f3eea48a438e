/*
 * Runs a secured request against the payment host and reports the parsed result or a Failure
 * through one callback. When the network is down no request is made, and the callback receives a
 * MsgFailure carrying the localized network-unavailable text instead.
 */
package com.bralefen.network

import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.ParamsAny
import com.bralefen.utils.StringUtilsLite
import org.json.JSONObject

class PaymentServiceX<T, P : ParamsAny>(
        private val path: String,
        private val parse: (JSONObject) -> T,
        private val failureFun: (HttpError?, Int, String?, JSONObject?) -> Failure = HttpGetHelper::defaultFailureFun,
        private val checkData: Boolean = true
) : GetServiceE<P, T> {

    private fun parseJson(jsonObject: JSONObject): T {
        return parse(jsonObject)
    }

    override fun execute(params: P, onResult: (Either<Failure, T>) -> Unit) {
        if (HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            HttpGetHelper.requestSecurityX<T>("https://${HttpConstant.PAYMENT_HOST}$path", params, ::parseJson, onResult, failureFun, checkData)
        } else {
            onResult(Either.Left(Failure.MsgFailure(StringUtilsLite.getString(R.string.network_unavailable))))
        }
    }

}
