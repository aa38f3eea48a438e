/*
 * Calls one endpoint on the club host. fetch checks connectivity, then passes the params, a
 * JSON-to-T converter and a failure mapper to HttpGetHelper.requestSecurityX. The outcome reaches
 * the caller through onResult as an Either.
 */
package com.bralefen.network

import com.bralefen.R
import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.ParamsAny
import com.bralefen.network.Request.JsonRequest
import com.bralefen.utils.StringUtilsLite
import okhttp3.MediaType.Companion.toMediaType
import org.json.JSONObject

open class ClubService<out T: Any,  P: ParamsAny>(
    private val path: String,
    private val converter: (JSONObject)-> T,
    private val failureFun: (err: HttpError?, errno: Int, errmsg: String?, jsonObject: JSONObject?)-> Failure = HttpGetHelper::defaultFailureFun,
    private val  checkData:Boolean = true,
): GetServiceE<P, T > {

    override fun fetch( params: P,
                        onResult: (Either<Failure, T>) -> Unit){
        // When offline, the request is never sent: onResult gets a message failure synchronously.
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            onResult(Either.Left(Failure.MsgFailure( StringUtilsLite.getString(R.string.network_unavailable) )))
            return
        }

        // path is appended straight after the host with no separator added; the request sends a
        // JSON media type while asking for an octet-stream response.
        HttpGetHelper.requestSecurityX(
            url = "https://" + HttpConstant.CLUB_HOST +path,
            params = params,
            parser = { jsonObject -> converter(jsonObject) },
            onResult = onResult,
            failureFun = failureFun,
            checkData,
            { jsonRequest: JsonRequest -> jsonRequest.addHeader("Accept", "application/octet-stream") },
            "application/json".toMediaType(),
        )
    }

    companion object
}
