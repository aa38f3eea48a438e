/*
 * Immutable record of one singing-metrics report: whether it was sent, why, and the returned
 * values.
 */
package com.bralefen.live.multimodal

data class MultimodalSingingMonitorReportSnapshot(
    val sent: Boolean,
    val reason: String,
    val ret: Int?,
    val state: Long?,
    val probability: Float?,
    val finalState: Long?,
    val audioDeviceFlags: Long?
)
