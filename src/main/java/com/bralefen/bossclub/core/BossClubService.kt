/*
 * Sends one API call to HttpConstant.API_HOST plus the given path and hands back either a parsed
 * result or a Failure through the callback. run first checks that a network is available. It then
 * takes either the GET form built here or the POST form handed to HttpGetHelper.requestSecurityX.
 * Both forms get the same parse function, failure mapper and checkData flag. With no network, no
 * request is made.
 */
package com.bralefen.bossclub.core

import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.ParamsAny
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpGetHelper
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.R
import com.bralefen.utils.StringUtilsLite
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import org.json.JSONObject

/**
 * T is the parsed result type, and P supplies the request parameters through paramsMap. checkData
 * and isPost both default to true, so the POST form is the default.
 */
open class BossClubService<out T : Any, in P : ParamsAny>(
    private val path: String,
    val parse: (JSONObject) -> T,
    private val failureFun: (HttpError?, Int, String?, JSONObject?) -> Failure = HttpGetHelper::defaultFailureFun,
    private val checkData: Boolean = true,
    private val isPost: Boolean = true
) : GetServiceE<P, T> {

    override fun run(
        params: P,
        onResult: (Either<Failure, T>) -> Unit
    ) {
        // The GET branch is taken only when a network is available and isPost is false. With a
        // network and isPost true, control falls to the POST branch.
        if (HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext()) && !isPost) {
            requestGet("https://" + HttpConstant.API_HOST + path, params, onResult)
        } else if (HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            val url = "https://" + HttpConstant.API_HOST + path
            // The POST form is delegated. This call only adds an Accept header of
            // application/octet-stream and passes application/json as the media type.
            HttpGetHelper.requestSecurityX(
                url,
                params,
                { parse(it) },
                onResult,
                failureFun,
                checkData,
                { jsonRequest ->
                    jsonRequest.addHeader("Accept", "application/octet-stream")
                },
                "application/json".toMediaTypeOrNull()
            )
        } else {
            // The failure carries the localized network_unavailable string.
            onResult(Either.Left(Failure.MsgFailure(StringUtilsLite.getString(R.string.network_unavailable))))
        }
    }

    /**
     * The GET form (isPost false): the parameters go into the query, and the answer is read as the
     * POST form reads it (its "data" when checkData, else the whole answer).
     */
    private fun requestGet(url: String, params: P, onResult: (Either<Failure, T>) -> Unit) {
        val request = JsonRequest(url, object : JsonRequestListener {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
                onResult(Either.Left(failureFun.invoke(e, errno, msg, jsonObject)))
            }

            override fun onResponse(jsonObject: JSONObject?) {
                // A null response, or a missing or non-object "data" when checkData is true, ends
                // as JsonParseError and never reaches parse.
                val body = if (checkData) jsonObject?.optJSONObject("data") else jsonObject
                onResult(
                    if (body == null) Either.Left(Failure.JsonParseError("no data key"))
                    else Either.Right(parse(body))
                )
            }
        })
        // Null values and values whose text is empty are dropped: params {page=1, q=""} add only
        // page=1 to the query.
        params.paramsMap.forEach { (key, value) ->
            if (value != null && value.toString().isNotEmpty()) {
                request.addGetParameter(key, value.toString())
            }
        }
        HttpClient.executeAsync(request)
    }

    companion object

}
