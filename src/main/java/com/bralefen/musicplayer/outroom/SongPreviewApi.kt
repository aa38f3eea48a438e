/*
 * Retrofit endpoint that fetches a song's preview URL wrapped in an ApiEnvelope; a null sceneId
 * leaves the scene_id query parameter out.
 */
package com.bralefen.musicplayer.outroom

import com.bralefen.core.network.ApiEnvelope
import retrofit2.http.GET
import retrofit2.http.Query

interface SongPreviewApi {

    @GET("PlayerSong/Song/Url")
    suspend fun songUrl(
        @Query("scene_id") sceneId: String?,
        @Query("song_id") songId: String,
    ): ApiEnvelope<SongPreviewUrlDto>
}
