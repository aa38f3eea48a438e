/*
 * Declares Retrofit suspend endpoints for the song library: recommendation tabs, paged recommended
 * songs and singers, keyword search and search suggestions. Paging uses offset and num, and every
 * call returns a nullable ApiEnvelope around a DTO.
 */
package com.bralefen.musicplayer.outroom

import com.bralefen.core.network.ApiEnvelope
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SongLibraryApi {

    /**
     * sort_version is passed to tabs, recommended list and search calls; the singer list and
     * suggest calls take none.
     */
    @GET("PlayerSong/Recommend/Tabs")
    suspend fun recommendTabs(
        @Query("sort_version") sortVersion: Int
    ): ApiEnvelope<SongLibraryTabsDto>?

    @GET("PlayerSong/Recommend/List")
    suspend fun recommendList(
        @Query("scene_id") sceneId: String?,
        @Query("category") category: String,
        @Query("offset") offset: Int,
        @Query("num") num: Int,
        @Query("sort_version") sortVersion: Int
    ): ApiEnvelope<SongLibrarySongListDto>?

    @GET("PlayerSong/Recommend/Singer/List")
    suspend fun recommendSingerList(
        @Query("offset") offset: Int,
        @Query("num") num: Int
    ): ApiEnvelope<SongLibrarySingerListDto>?

    @FormUrlEncoded
    @POST("PlayerSong/Search/List")
    suspend fun searchList(
        @Field("keyword") keyword: String,
        @Field("s_type") searchType: String,
        @Field("scene_id") sceneId: String?,
        @Field("offset") offset: Int,
        @Field("num") num: Int,
        @Field("sort_version") sortVersion: Int
    ): ApiEnvelope<SongLibrarySongListDto>?

    @GET("PlayerSong/Search/Suggest")
    suspend fun searchSuggest(
        @Query("keyword") keyword: String,
        @Query("num") num: Int,
        @Query("s_type") searchType: String
    ): ApiEnvelope<SongLibrarySuggestListDto>?
}
