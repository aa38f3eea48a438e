/*
 * Callback surface for a session; only onError must be implemented, and every other callback
 * defaults to doing nothing.
 */
package com.bralefen.game.sdk

public interface SessionListener {
    public fun onStateChanged(state: ContentState, completedBytes: Long, totalBytes: Long) = Unit
    public fun onReady(gameId: String, gameVersion: String) = Unit
    public fun onError(error: SdkError)
    public fun onEvent(eventJson: String) = Unit
}
