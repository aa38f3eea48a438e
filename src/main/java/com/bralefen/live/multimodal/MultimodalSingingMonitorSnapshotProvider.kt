package com.bralefen.live.multimodal

/**
 * Supplies the current multimodal singing monitor snapshot, or null when none is available.
 */
interface MultimodalSingingMonitorSnapshotProvider {
    fun getSnapshot(): MultimodalSingingMonitorSnapshot?
}
