/*
 * Pairs a local generation with the SDK's own generation alongside the state, probability, timing
 * and model fields.
 */
package com.bralefen.video_render.detector

data class MultimodalSingingResultSnapshot(
    val generation: Long,
    val sdkGeneration: Long,
    val summaryState: Int?,
    val hasProbability: Boolean,
    val probability: Float?,
    val finalState: Long?,
    val inferenceMs: Double,
    val queueMs: Double,
    val message: String,
    val modelVersion: String?,
)
