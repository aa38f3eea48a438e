package com.bralefen.network

import com.bralefen.core.network.ApiBase
import com.bralefen.core.network.BaseCallFactoryProvider
import com.bralefen.core.network.BaseUrlProvider
import com.bralefen.core.network.CoreNetwork
import com.bralefen.core.network.CoreNetworkConfig
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Starts the Retrofit services of core.network: their calls go through the app's shared
 * OkHttpClient, and each API domain is served at BACKEND/DOMAIN/ (the backend setting of
 * HttpConstant; the scheme is the setting's own).
 */
object CoreNetworkStarter {

    @JvmStatic
    @Synchronized
    fun init() {
        if (CoreNetwork.isInitialized) return
        CoreNetwork.init(
            CoreNetworkConfig(
                baseCallFactoryProvider = object : BaseCallFactoryProvider {
                    override val callFactory: Call.Factory
                        get() = HttpClientNative.getInstance().client
                },
                baseUrlProvider = object : BaseUrlProvider {
                    override fun resolveBaseUrl(base: ApiBase): HttpUrl =
                        (HttpConstant.BACKEND + "/" + base.domain.name + "/").toHttpUrl()
                },
            )
        )
    }
}
