/*
 * Holds the model's availability state; the holder fills version and rootDirectory only for READY
 * snapshots.
 */
package com.bralefen.live.multimodal

data class MultimodalSingingSessionModelSnapshot(
    val state: MultimodalSingingSessionModelState,
    val version: String = "",
    val rootDirectory: String = "",
    val reason: String
) {
    val isReady: Boolean
        get() = state == MultimodalSingingSessionModelState.READY
}
