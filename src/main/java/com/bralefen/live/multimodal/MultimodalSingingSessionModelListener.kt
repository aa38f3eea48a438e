/*
 * Callback that a holder invokes on its callback executor with each snapshot it delivers.
 */
package com.bralefen.live.multimodal

fun interface MultimodalSingingSessionModelListener {
    fun onSnapshotChanged(snapshot: MultimodalSingingSessionModelSnapshot)
}
