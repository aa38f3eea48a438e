/*
 * Contract that turns an optional scene and a song id into a preview playback plan.
 */
package com.bralefen.musicplayer.outroom

interface SongPreviewDataSource {

    suspend fun loadPreviewPlan(
        sceneId: String?,
        songId: String,
    ): SongPreviewPlaybackPlan
}
