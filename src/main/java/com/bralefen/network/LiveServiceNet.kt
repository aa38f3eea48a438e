/*
 * Works like LiveService, except that url can be changed and an offline check reports the
 * Failure.NoNetWorkFailure object instead of a message string. request reads url at call time, so
 * setUrl affects only requests made after it. Online requests go through
 * HttpGetHelper.requestWithMethod with the stored parse, classInfo, failureFun and method.
 */
package com.bralefen.network

import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.Params
import org.json.JSONObject

@Deprecated("use LiveServiceNetX，正确处理了method")
open class LiveServiceNet<T, in P : Params>(
    private var url: String,
    private val parse: (JSONObject) -> T,
    private val classInfo: Class<T>,
    private val failureFun: (HttpError?, Int, String?, T?) -> Failure = HttpGetHelper::defaultFailureFunLive,
    private val method: Int = 0
) : GetServiceE<P, T> {
    fun setUrl(url: String) {
        this.url = url
    }

    override fun request(params: P, onResult: (Either<Failure, T>) -> Unit) {
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            onResult(Either.Left(Failure.NoNetWorkFailure))
        } else {
            HttpGetHelper.requestWithMethod(url, params, {
                this@LiveServiceNet.parser(it)
            }, onResult, classInfo, failureFun, method)
        }
    }

    private fun parser(jsonObject: JSONObject): T {
        return parse.invoke(jsonObject)
    }
}
