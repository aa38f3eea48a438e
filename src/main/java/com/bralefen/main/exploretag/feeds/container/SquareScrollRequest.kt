/*
 * A scroll request for a scene and account; refreshId and targetRevision default to null, and
 * phase defaults to WAIT_REFRESH.
 */
package com.bralefen.main.exploretag.feeds.container

data class SquareScrollRequest(
    val id: Long,
    val scene: String,
    val accountId: String,
    val refreshId: Long? = null,
    val targetRevision: Long? = null,
    val phase: SquareScrollPhase = SquareScrollPhase.WAIT_REFRESH,
)
