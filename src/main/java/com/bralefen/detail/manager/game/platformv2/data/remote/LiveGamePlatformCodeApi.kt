/*
 * Declares the form-encoded POST that requests a game platform code for one room and game
 * instance.
 */
package com.bralefen.detail.manager.game.platformv2.data.remote

import com.bralefen.core.network.ApiEnvelope
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal interface LiveGamePlatformCodeApi {
    /**
     * Suspends until the server answers and returns the envelope still wrapped.
     */
    @FormUrlEncoded
    @POST("PublicRoomGame/GamePlatform/GetCode")
    suspend fun getCode(
        @Field("room_id") roomId: String,
        @Field("game_instance_id") instanceId: String
    ): ApiEnvelope<LiveGamePlatformCodeResponse>
}
