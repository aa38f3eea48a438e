/*
 * Exposes one endpoint as a GetServiceE that delivers Either results, and execute just forwards to
 * request, which checks connectivity first. When online it passes the URL, params, parser, class
 * and method to HttpGetHelper and returns the task; when offline it reports NoNetWorkFailure at
 * once and returns null.
 */
package com.bralefen.network

import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.Params
import org.json.JSONObject

open class LiveServiceNetX<T, P : Params>(
        private val url: String,
        private val parse: (JSONObject) -> T,
        private val clazz: Class<T>,
        private val failureFun: ((HttpError?, Int, String?, T?) -> Failure)? = HttpGetHelper::defaultFailureFunLive,
        private val method: Int = 0
) : GetServiceE<P, T> {
    override fun execute(params: P, onResult: (Either<Failure, T>) -> Unit) {
        request(params, onResult)
    }

    private fun parseJson(jsonObject: JSONObject): T {
        return parse(jsonObject)
    }

    override fun request(params: P, onResult: (Either<Failure, T>) -> Unit): HttpTask? {
        return if (HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            // A null failureFun is replaced by the live default, so passing null behaves the same
            // as leaving the argument out.
            HttpGetHelper.requestWithMethodTask(url, params, ::parseJson, onResult, clazz, failureFun ?: HttpGetHelper::defaultFailureFunLive, method)
        } else {
            onResult(Either.Left(Failure.NoNetWorkFailure))
            return null
        }
    }
}
