/*
 * Builds and caches one Retrofit per ApiBase. Each instance resolves its base URL from the config,
 * uses the config's Gson and routes calls through CommonRequestCallFactory with its own
 * RequestDecorator. createService goes through that cache, so services for the same base share one
 * Retrofit.
 */
package com.bralefen.core.network

import java.util.concurrent.ConcurrentHashMap

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitServiceFactory(
    private val config: CoreNetworkConfig
) {
    private val serviceCache = ConcurrentHashMap<ApiBase, Retrofit>()

    fun <T> createService(base: ApiBase, serviceClass: Class<T>): T {
        return getRetrofit(base).create(serviceClass)
    }

    fun getRetrofit(base: ApiBase): Retrofit {
        // The first read takes no lock; the second lookup inside the lock stops two threads from
        // both building a Retrofit for the same base.
        return serviceCache[base] ?: synchronized(serviceCache) {
            serviceCache[base] ?: createRetrofit(base).also { serviceCache[base] = it }
        }
    }

    private fun createRetrofit(base: ApiBase): Retrofit {
        val requestDecorator = RequestDecorator(
            commonQueryProvider = config.commonQueryParameterProvider,
            defaultHeaderProvider = config.defaultHeaderProvider
        )
        // Retrofit.Builder throws IllegalArgumentException when the resolved URL is malformed or
        // its path does not end in a slash.
        return Retrofit.Builder()
            .baseUrl(config.baseUrlProvider.resolveBaseUrl(base))
            .callFactory(
                CommonRequestCallFactory(
                    baseCallFactoryProvider = config.baseCallFactoryProvider,
                    requestDecorator = requestDecorator
                )
            )
            .addConverterFactory(GsonConverterFactory.create(config.gson))
            .build()
    }
}
