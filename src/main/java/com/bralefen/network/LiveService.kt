/*
 * Wraps one endpoint as a GetServiceE. request first checks network availability with AppEnvLite's
 * context; when offline it reports a MsgFailure built from the network_unavailable string and
 * sends nothing. Otherwise it calls HttpGetHelper.requestWithMethod with the stored url, parse,
 * classInfo, failureFun and method, which defaults to 0 (GET).
 */
package com.bralefen.network

import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.Params
import com.bralefen.utils.StringUtilsLite
import org.json.JSONObject

@Deprecated("use LiveServiceNetX,requtesE is deprecated")
open class LiveService<T, in P : Params>(
    private val url: String,
    private val parse: (JSONObject) -> T,
    private val classInfo: Class<T>,
    private val failureFun: (HttpError?, Int, String?, T?) -> Failure = HttpGetHelper::defaultFailureFunLive,
    private val method: Int = 0
) : GetServiceE<P,T> {

    override fun request(params: P, onResult: (Either<Failure, T>) -> Unit) {
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            // In the offline case onResult runs at once, inside request, before it returns.
            onResult(Either.Left(Failure.MsgFailure(StringUtilsLite.getString(R.string.network_unavailable))))
        } else {
            HttpGetHelper.requestWithMethod(url, params, {
                this@LiveService.parser(it)
            }, onResult, classInfo, failureFun, method)
        }
    }

    private fun parser(jsonObject: JSONObject): T {
        return parse.invoke(jsonObject)
    }
}
