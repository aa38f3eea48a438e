/*
 * Sends a pause request for one scene, catching and dropping any exception it throws.
 */
package com.bralefen.musicplayer.fragment

import com.bralefen.network.req.PlayerSongRequest

internal class RequestPauseSongAction(
    private val sceneId: String,
) {
    suspend fun execute() {
        // 失败时静默忽略
        runCatching {
            PlayerSongRequest.pause(sceneId)
        }
    }
}
