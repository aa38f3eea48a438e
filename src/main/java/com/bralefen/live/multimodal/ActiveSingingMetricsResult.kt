/*
 * Outcome of one report attempt: a sent flag, a reason code, an optional sender return value and
 * the metrics that were built.
 */
package com.bralefen.live.multimodal

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class ActiveSingingMetricsResult(
    val sent: Boolean,
    val reason: String,
    val ret: Int? = null,
    val metrics: Map<String, Any> = emptyMap(),
)
