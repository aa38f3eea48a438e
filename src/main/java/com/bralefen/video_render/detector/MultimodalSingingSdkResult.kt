/*
 * Holds the values one SDK callback delivers, including optional state, probability and model
 * version.
 */
package com.bralefen.video_render.detector

data class MultimodalSingingSdkResult(
    val generation: Long,
    val summaryState: Int?,
    val hasProbability: Boolean,
    val probability: Float?,
    val finalState: Long?,
    val inferenceMs: Double,
    val queueMs: Double,
    val message: String,
    val modelVersion: String?,
)
