/*
 * Builds the DataCenterApi client on first use and exposes its two calls as suspend functions.
 * Each passes its envelope through CoreNetwork.executor.requireDataOrNull and returns a nullable
 * result.
 */
package com.bralefen.network.service

import com.bralefen.bean.AuthorLiveDaily
import com.bralefen.bean.AuthorLiveMonthly
import com.bralefen.core.network.ApiBase
import com.bralefen.core.network.ApiDomain
import com.bralefen.core.network.ApiScheme
import com.bralefen.core.network.CoreNetwork
import kotlin.LazyThreadSafetyMode

object DataCenterService {
    /**
     * The SYNCHRONIZED lazy builds the client once, even if callers race on first use, and every
     * later access reuses it.
     */
    private val apiLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createApi() }

    private val api: DataCenterApi
        get() = apiLazy.value

    private fun createApi(): DataCenterApi = CoreNetwork.createService(
        ApiBase(ApiDomain.DataCenter, ApiScheme.Https),
        DataCenterApi::class.java
    )

    /**
     * A null dayId is sent as an empty string because the Retrofit parameter is non-null.
     */
    suspend fun authorDataGetAuthorLiveDaily(dayId: String?): AuthorLiveDaily? = CoreNetwork.executor.requireDataOrNull {
        api.fetchAuthorLiveDaily(dayId.orEmpty())
    }

    suspend fun authorDataGetAuthorLiveMonthly(): AuthorLiveMonthly? = CoreNetwork.executor.requireDataOrNull {
        api.fetchAuthorLiveMonthly()
    }
}
