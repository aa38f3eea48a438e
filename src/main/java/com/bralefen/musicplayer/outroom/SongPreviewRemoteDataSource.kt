/*
 * Fetches a song's preview URL response through the shared network executor, sending a blank scene
 * id as null.
 */
package com.bralefen.musicplayer.outroom

import com.bralefen.core.network.CoreNetwork

internal class SongPreviewRemoteDataSource(
    private val api: SongPreviewApi = createSongPreviewApi()
) {
    suspend fun loadPreviewResources(sceneId: String?, songId: String): SongPreviewUrlDto {
        return CoreNetwork.executor.requireData {
            api.songUrl(
                sceneId = sceneId.takeIfNotBlank(),
                songId = songId
            )
        }
    }
}
