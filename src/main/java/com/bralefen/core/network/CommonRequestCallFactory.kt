/*
 * Call factory that decorates each request, then delegates to the provider's factory, which is
 * read anew on every call.
 */
package com.bralefen.core.network

import okhttp3.Call
import okhttp3.Request

internal class CommonRequestCallFactory(
    private val baseCallFactoryProvider: BaseCallFactoryProvider,
    private val requestDecorator: RequestDecorator,
) : Call.Factory {

    override fun newCall(request: Request): Call =
        baseCallFactoryProvider.callFactory.newCall(requestDecorator.decorate(request))
}
