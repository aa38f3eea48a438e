/*
 * Builds HTTP requests from caller parameters, attaches a listener that turns the server's reply
 * into an Either of Failure or result, and hands the request to HttpClient.executeAsync. Each
 * helper follows the same order: create the listener, create the request, set parser or class
 * info, copy the parameters that pass the emptiness filter, then execute. The model helpers take
 * their listeners from ModelRequestListenerHelper. The security helpers build a
 * JsonRequestListener inline that maps failures through failureFun and successes through a parser.
 * Results reach callers only through onResult, and only requestWithMethodTask returns the task
 * from executeAsync.
 */
package com.bralefen.network

import com.bralefen.bean.feed.IParser
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.Params
import com.bralefen.kotlin.ParamsAny
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelAdapterRequestLite
import com.bralefen.network.Request.OriginalRequest
import com.bralefen.network.Request.SecurityPostJsonRequest
import okhttp3.MediaType
import okhttp3.Response
import org.json.JSONObject

@Suppress("DEPRECATION")
object HttpGetHelper {
    /**
     * Every parameter with a non-empty value is sent through addGetParameter, and transForm is
     * handed to the listener together with onResult.
     */
    fun <T, O, S> requestModel(
        url: String,
        params: Params,
        parser: IParser<O>,
        onResult: (Either<Failure, T>) -> Unit,
        transForm: (O) -> T,
        classInfo: Class<S>
    ) {
        val modelRequestListener = ModelRequestListenerHelper.createModelRequestListener(onResult, transForm)
        val request = ModelAdapterRequestLite(url, modelRequestListener)
        request.setClassInfo(classInfo)
        request.setParser(parser)
        params.map.asSequence().filter {
            it.value.isNotEmpty()
        }.forEach {
            request.addGetParameter(it.key, it.value)
        }

        // The task returned by executeAsync is discarded, so callers of this helper get no handle
        // to the request.
        HttpClient.executeAsync(request)
    }

    @Deprecated("use requestEx,正确处理了method")
    fun <O, S> requestWithMethod(
        url: String, params: Params, parser: (JSONObject) -> O,
        onResult: (Either<Failure, O>) -> Unit,
        classInfo: Class<S>, failureFun: (HttpError?, Int, String?, O?) -> Failure,
        method: Int
    ) {
        val modelRequestListener = ModelRequestListenerHelper.createModelRequestListenerE(onResult, failureFun)
        // The method goes into the request constructor and also chooses below whether a parameter
        // is added as GET or POST.
        val request = ModelAdapterRequestLite(method, url, modelRequestListener)
        request.setClassInfo(classInfo)
        request.setParser{ parser(it)}
        params.map.asSequence()
            .filter {
                it.value.isNotEmpty()
            }.forEach {
                val key = it.key
                val value = it.value
                // 0 is GET, 1 is POST; other methods add no parameters
                when (method) {
                    0 -> {
                        request.addGetParameter(key, value)
                    }
                    1 -> {
                        request.addPostParameter(key, value)
                    }
                }

            }
        HttpClient.executeAsync(request)
    }


    /**
     * Unlike requestWithMethod, parameters are kept for methods other than 0 and 1, and the
     * HttpTask from executeAsync is returned to the caller.
     */
    fun <O, S> requestWithMethodTask(
        url: String, params: Params, parser: (JSONObject) -> O,
        onResult: (Either<Failure, O>) -> Unit,
        classInfo: Class<S>, failureFun: (HttpError?, Int, String?, O?) -> Failure,
        method: Int
    ): HttpTask? {
        val modelRequestListener = ModelRequestListenerHelper.createModelRequestListenerE(onResult, failureFun)
        val request = ModelAdapterRequestLite(method, url, modelRequestListener)
        request.setClassInfo(classInfo)
        request.setParser{ parser(it)}
        params.map.asSequence()
            .filter {
                it.value.isNotEmpty()
            }.forEach {
                val key = it.key
                val value = it.value
                // 1 is POST; every other method sends GET parameters
                if (method == 1) {
                    request.addPostParameter(key, value)
                } else {
                    request.addGetParameter(key, value)
                }

            }
        return HttpClient.executeAsync(request)
    }

    /**
     * Only msg decides the result: a non-empty message becomes MsgFailure carrying it, while null
     * or an empty message gives ServerError; e, errno and jsonObject are ignored.
     */
    fun defaultFailureFun(
        e: HttpError?, errno: Int,
        msg: String?, jsonObject: JSONObject?
    ): Failure {
        return if (msg != null && msg.isNotEmpty()) {
            Failure.MsgFailure(msg)
        } else {
            Failure.ServerError()
        }
    }


    /**
     * Same rule as defaultFailureFun, but the last argument is generic so it fits the failureFun
     * shape that LiveService and LiveServiceNet take.
     */
    fun <T> defaultFailureFunLive(
        e: HttpError?, errno: Int,
        msg: String?, model: T?
    ): Failure {
        return if (msg != null && msg.isNotEmpty()) {
            Failure.MsgFailure(msg)
        } else {
            Failure.ServerError()
        }
    }

    /**
     * onResult is typed to receive the okhttp Response, and no parser or transform is set on this
     * request.
     */
    fun requestOriginal(url: String, params: Params, onResult: (Either<Failure, Response>) -> Unit) {
        val modelRequestListener = ModelRequestListenerHelper.createSimpleModelRequestListener<Response, Response>(onResult)
        val request = OriginalRequest(url, modelRequestListener)
        params.map.asSequence().filter {
            it.value.isNotEmpty()
        }.forEach {
            request.addGetParameter(it.key, it.value)
        }
        HttpClient.executeAsync(request)
    }

    /**
     * Hands the whole response object to parser with no unwrapping of a data field, and a result
     * from parser is never treated as failure.
     */
    fun <T> requestSecurityPure(
        url: String,
        params: ParamsAny,
        parser: (JSONObject) -> T,
        onResult: (Either<Failure, T>) -> Unit,
        failureFun: (HttpError?, Int, String?, JSONObject?) -> Failure = HttpGetHelper::defaultFailureFun
    ) {
        val requestListener = object : JsonRequestListener {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
                onResult(Either.Left(failureFun.invoke(e, errno, msg, jsonObject)))
            }

            override fun onResponse(jsonObject: JSONObject?) {
                // A null response object becomes JsonParseError("no data key"); otherwise whatever
                // parser returns is wrapped in Right.
                val either = if (jsonObject != null) {
                    val failure = parser.invoke(jsonObject)

                    Either.Right(
                        failure
                    )
                } else {
                    Either.Left(Failure.JsonParseError("no data key"))
                }
                onResult(either)
            }

        }
        val request = SecurityPostJsonRequest(url, requestListener)
        // Only entries that pass isNotEmptyValue are added, each as a security POST parameter.
        params.paramsMap.asSequence().filter {
            isNotEmptyValue(it.value)
        }.forEach {
            request.addSecurityPostParameter(it.key, it.value)
        }
        HttpClient.executeAsync(request)
    }


    /**
     * checkData chooses whether the parser sees the response's data child or the whole object, and
     * mediaType is passed to the SecurityPostJsonRequest constructor.
     */
    fun <T> requestSecurityX(
        url: String,
        params: ParamsAny,
        parser: (JSONObject) -> T?,
        onResult: (Either<Failure, T>) -> Unit,
        failureFun: (HttpError?, Int, String?, JSONObject?) -> Failure = HttpGetHelper::defaultFailureFun,
        checkData: Boolean = true,
        requestPostProcess: ((JsonRequest) -> Unit)? = null,
        mediaType: MediaType? = null
    ) {
        val requestListener = object : JsonRequestListener {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
                onResult(Either.Left(failureFun.invoke(e, errno, msg, jsonObject)))
            }

            override fun onResponse(jsonObject: JSONObject?) {
                // Example: with checkData true, {"data":{"id":1}} gives the parser {"id":1}.
                // {"data":[1]}, or a reply without data, gives null, because optJSONObject returns
                // null for a missing or non-object value.
                val reAssignJsonObject = if (checkData) {
                    jsonObject?.optJSONObject("data")
                } else {
                    jsonObject
                }
                val either = if (reAssignJsonObject != null) {
                    val failure = parser.invoke(reAssignJsonObject)
                    // A null parser result becomes JsonParseError("parse failed"), which callers
                    // can tell apart from the "no data key" case below.
                    if (failure == null) {
                        Either.Left(Failure.JsonParseError("parse failed"))
                    } else {
                        Either.Right(
                            failure
                        )
                    }
                } else {
                    Either.Left(Failure.JsonParseError("no data key"))
                }
                onResult(either)
            }

        }
        val request = SecurityPostJsonRequest(url, requestListener, mediaType)
       // The hook runs right after construction and before any parameter is added, so whatever it
       // changes is in place before the addSecurityPostParameter calls and execution.
       requestPostProcess?.invoke(request)
        params.paramsMap.asSequence().filter {
            isNotEmptyValue(it.value)
        }.forEach {
            request.addSecurityPostParameter(it.key, it.value)
        }
        HttpClient.executeAsync(request)
    }
}
