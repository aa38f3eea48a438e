/*
 * Declares Retrofit suspend endpoints for two song lists: an orderable list, and a favorites list
 * scoped by owner_type and owner_id. Each list has a paged GET and form-encoded add and remove
 * POSTs. Every response comes wrapped in ApiEnvelope.
 */
package com.bralefen.network.service

import com.bralefen.bean.PlayerSongFavoriteListData
import com.bralefen.bean.PlayerSongFavoriteOperateResult
import com.bralefen.bean.PlayerSongOrderableListData
import com.bralefen.bean.PlayerSongOrderableOperateResult
import com.bralefen.core.network.ApiEnvelope
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PlayerSongApi {
    /**
     * The list is paged by offset and num. Retrofit leaves a null target_uid, scene_id or keyword
     * out of the query entirely.
     */
    @GET("PlayerSong/Orderable/List")
    suspend fun fetchOrderableList(
        @Query("target_uid") targetUid: String?,
        @Query("scene_id") sceneId: String?,
        @Query("keyword") keyword: String?,
        @Query("offset") offset: Int,
        @Query("num") num: Int
    ): ApiEnvelope<PlayerSongOrderableListData>

    /**
     * The form body carries only song_id, with no owner fields, unlike the favorite operations.
     */
    @FormUrlEncoded
    @POST("PlayerSong/Orderable/Add")
    suspend fun addOrderableSong(@Field("song_id") songId: String): ApiEnvelope<PlayerSongOrderableOperateResult>

    @FormUrlEncoded
    @POST("PlayerSong/Orderable/Remove")
    suspend fun removeOrderableSong(@Field("song_id") songId: String): ApiEnvelope<PlayerSongOrderableOperateResult>

    @GET("PlayerSong/Favorite/List")
    suspend fun fetchFavoriteList(
        @Query("owner_type") ownerType: String,
        @Query("owner_id") ownerId: String,
        @Query("scene_id") sceneId: String?,
        @Query("offset") offset: Int,
        @Query("num") num: Int
    ): ApiEnvelope<PlayerSongFavoriteListData>

    /**
     * Add and Remove send the same three form fields, and their owner pair matches the one
     * fetchFavoriteList queries by.
     */
    @FormUrlEncoded
    @POST("PlayerSong/Favorite/Add")
    suspend fun addFavorite(
        @Field("owner_type") ownerType: String,
        @Field("owner_id") ownerId: String,
        @Field("song_id") songId: String
    ): ApiEnvelope<PlayerSongFavoriteOperateResult>

    @FormUrlEncoded
    @POST("PlayerSong/Favorite/Remove")
    suspend fun removeFavorite(
        @Field("owner_type") ownerType: String,
        @Field("owner_id") ownerId: String,
        @Field("song_id") songId: String
    ): ApiEnvelope<PlayerSongFavoriteOperateResult>
}
