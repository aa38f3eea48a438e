/*
 * OkHttp interceptor that lets each call proceed unchanged. Only while enabled, it adds rough byte
 * counts for the request and response to running totals kept in this instance.
 */
package com.bralefen.network

import okhttp3.Interceptor
import okhttp3.Response

class TrafficIntercept : Interceptor {

    private val tag = "TrafficIntercept"

    private var requestBytes = 0L
    private var responseBytes = 0L
    private var totalBytes = 0L

    private var enabled = false

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (enabled) {
            requestBytes += request.url.toString().toByteArray().size + (request.body?.contentLength() ?: 0L)
            // OkHttp reports an unknown body length as -1, and takeIf turns it into 0 so it does
            // not shrink the total.
            response.body?.let { body ->
                responseBytes += response.networkResponse.toString().toByteArray().size + (body.contentLength().takeIf { it > 0 }
                        ?: 0L)
            }
            totalBytes = requestBytes + responseBytes
        }
        return response
    }

}
