/*
 * Input snapshot for one report: identifiers, singing detection results, audio device flags and
 * model version, all validated and filtered later by ActiveSingingMetricsReporter.
 */
package com.bralefen.live.multimodal

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
data class ActiveSingingMetricsWindow(
    val uid: Long,
    val liveId: String,
    val version: String,
    val summaryState: Int?,
    val hasProbability: Boolean,
    val probability: Float?,
    val finalState: Long?,
    val audioDeviceFlags: Long,
    val modelVersion: String?,
)
