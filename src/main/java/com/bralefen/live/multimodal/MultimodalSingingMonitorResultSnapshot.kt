/*
 * Immutable record of one accepted detector result, paired with the metrics window's audio device
 * flags.
 */
package com.bralefen.live.multimodal

data class MultimodalSingingMonitorResultSnapshot(
    val generation: Long,
    val sdkGeneration: Long,
    val summaryState: Int?,
    val hasProbability: Boolean,
    val probability: Float?,
    val finalState: Long?,
    val audioDeviceFlags: Long
)
