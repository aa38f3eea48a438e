/*
 * Loads a song's preview plan by fetching the remote response and checking it against the
 * requested song id.
 */
package com.bralefen.musicplayer.outroom

internal class SongPreviewRepository(
    private val remoteDataSource: SongPreviewRemoteDataSource = SongPreviewRemoteDataSource()
) : SongPreviewDataSource {
    override suspend fun loadPreviewPlan(
        sceneId: String?,
        songId: String
    ): SongPreviewPlaybackPlan {
        // A blank id fails here, before any network call is made.
        require(songId.isNotBlank()) { "song_id must not be blank" }
        return remoteDataSource.loadPreviewResources(
            sceneId = sceneId,
            songId = songId
        ).toPlaybackPlan(expectedSongId = songId)
    }
}
