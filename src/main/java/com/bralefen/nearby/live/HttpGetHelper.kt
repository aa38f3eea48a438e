/*
 * Wraps HttpClient.executeAsync for GET requests. Each method builds a request, copies every
 * non-null entry of params.map into it as a query parameter and runs it asynchronously.
 * requestWithTransform and requestOrigin report back through listeners made by
 * ModelRequestListenerHelper. createRequest passes no listener and returns nothing.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.IParser
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.Params
import com.bralefen.network.HttpClient
import com.bralefen.network.Request.ModelAdapterRequestLite
import com.bralefen.network.Request.OriginalRequest
import okhttp3.Response

internal object HttpGetHelper {

    /**
     * Sends the non-null params as query parameters of the GET; the parsed model goes through transForm before
     * reaching onResult.
     */
    fun <T, O, S> requestWithTransform(
        url: String,
        params: Params,
        parser: IParser<O>,
        onResult: (Either<Failure, T>) -> Unit,
        transForm: (O) -> T,
        classInfo: Class<S>
    ) {
        HttpClient.executeAsync(
            ModelAdapterRequestLite(
                url,
                ModelRequestListenerHelper.createModelRequestListener(onResult, transForm)
            ).apply {
                // The class info and parser are set inside apply, so executeAsync receives a
                // request that is fully configured before it runs.
                setClassInfo(classInfo)
                setParser(parser)
                // Null-valued entries are dropped rather than sent, so a key mapped to null is
                // absent from the query string.
                params.map.asSequence().filter { it.value != null }.forEach { (key, value) ->
                    addGetParameter(key, value)
                }
            })
    }

    fun <O, S> createRequest(
        url: String,
        params: Params,
        parser: IParser<O>,
        classInfo: Class<S>
    ) {
        HttpClient.executeAsync(
            ModelAdapterRequestLite<O>(
                url
            ).apply {
                setClassInfo(classInfo)
                setParser(parser)
                params.map.asSequence().filter { it.value != null }.forEach { (key, value) ->
                    addGetParameter(key, value)
                }
            })
    }

    fun requestOrigin(
        url: String,
        params: Params,
        onResult: (Either<Failure, Response?>) -> Unit
    ) {
        // The raw okhttp Response is passed on unchanged, because the simple listener is created
        // without a transform; a null response becomes a ServerError.
        HttpClient.executeAsync(OriginalRequest(url, ModelRequestListenerHelper.createSimpleModelRequestListener(onResult)).apply {
            params.map.asSequence().filter { it.value != null }.forEach { (key, value) ->
                addGetParameter(key, value)
            }
        })
    }
}
