/*
 * Rewrites a request by appending common query parameters to its URL and then setting default
 * headers. The skip check reads the Invocation tag that Retrofit attaches, so a request without
 * that tag always gets the parameters.
 */
package com.bralefen.core.network

import okhttp3.Request

import retrofit2.Invocation

class RequestDecorator(
    private val commonQueryProvider: CommonQueryParameterProvider,
    private val defaultHeaderProvider: DefaultHeaderProvider
) {
    fun decorate(request: Request): Request {
        val invocation = request.tag(Invocation::class.java)
        // Parameters are skipped only when the invoked service method carries WithoutCommonQuery.
        val skipCommonQuery = invocation
            ?.method()
            ?.isAnnotationPresent(WithoutCommonQuery::class.java)
            ?: false

        val urlBuilder = request.url.newBuilder()
        if (!skipCommonQuery) {
            commonQueryProvider.queryParameters.forEach { parameter ->
                if (parameter.name.isNotBlank()) {
                    // Appends rather than replaces, so a name already in the URL ends up there
                    // twice; blank names are dropped.
                    urlBuilder.addEncodedQueryParameter(parameter.name, parameter.encodedValue)
                }
            }
        }

        val requestBuilder = request.newBuilder()
            .url(urlBuilder.build())
        defaultHeaderProvider.getHeaders().forEach { (name, value) ->
            if (name.isNotBlank()) {
                // header() replaces any value the request already had under that name.
                requestBuilder.header(name, value)
            }
        }
        return requestBuilder.build()
    }
}
