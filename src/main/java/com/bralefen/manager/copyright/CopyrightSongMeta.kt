/*
 * Describes the tracked song; the manager rejects it unless songId, sceneId and terminalId are
 * non-empty.
 */
package com.bralefen.manager.copyright

data class CopyrightSongMeta(
    val sessionId: String,
    val songId: String,
    val fileType: String,
    val sceneId: String,
    val terminalId: String,
    val mediaType: Int,
    val audioTrackCount: Int,
    val requestedStartPositionMs: Long,
)
