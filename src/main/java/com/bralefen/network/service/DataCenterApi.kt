/*
 * Declares Retrofit suspend GET endpoints that return author live statistics wrapped in
 * ApiEnvelope. The daily call takes a dayId query parameter and the monthly call takes none.
 */
package com.bralefen.network.service

import com.bralefen.bean.AuthorLiveDaily
import com.bralefen.bean.AuthorLiveMonthly
import com.bralefen.core.network.ApiEnvelope
import retrofit2.http.GET
import retrofit2.http.Query

interface DataCenterApi {
    @GET("AuthorData/getAuthorLiveDaily")
    suspend fun fetchAuthorLiveDaily(@Query("dayId") dayId: String): ApiEnvelope<AuthorLiveDaily>
    @GET("AuthorData/getAuthorLiveMonth")
    suspend fun fetchAuthorLiveMonthly(): ApiEnvelope<AuthorLiveMonthly>
}
