package com.bralefen.core.network

import com.google.gson.Gson

/**
 * Defaults add no query parameters or headers and ignore envelopes; gson also builds the response
 * converter.
 */
data class CoreNetworkConfig(
    val baseCallFactoryProvider: BaseCallFactoryProvider,
    val baseUrlProvider: BaseUrlProvider,
    val commonQueryParameterProvider: CommonQueryParameterProvider = object : CommonQueryParameterProvider { override val queryParameters: List<QueryParameter> = emptyList() },
    val defaultHeaderProvider: DefaultHeaderProvider = DefaultHeaderProvider { emptyMap() },
    val apiEnvelopeObserver: ApiEnvelopeObserver = ApiEnvelopeObserver { Unit },
    val gson: Gson = Gson()
)
