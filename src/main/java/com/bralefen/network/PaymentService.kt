package com.bralefen.network

import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.ParamsAny
import com.bralefen.utils.StringUtilsLite
import org.json.JSONObject

/**
 * A signed request to the payment host (https://PAYMENT_HOST + relate) whose answer's data is
 * turned into T by transform; services extend it with their path. Offline, it reports the
 * network_unavailable text without sending anything.
 */
open class PaymentService<T, P : ParamsAny>(
    private val relate: String,
    private val transform: (JSONObject) -> T,
) : GetServiceE<P, T> {

    override fun execute(params: P, onResult: (Either<Failure, T>) -> Unit) {
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            onResult(Either.Left(Failure.MsgFailure(StringUtilsLite.getString(R.string.network_unavailable))))
            return
        }
        HttpGetHelper.requestSecurityX<T>(
            "https://${HttpConstant.PAYMENT_HOST}$relate", params, transform, onResult,
            HttpGetHelper::defaultFailureFun, true
        )
    }
}

/** The parameters of a PaymentService request. */
open class PaymentParam : ParamsAny()
