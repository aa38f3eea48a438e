/*
 * Turns a metrics result into a report snapshot, copying sent, reason and ret, and reading four
 * metric keys that become null when absent or non-numeric.
 */
package com.bralefen.live.multimodal

internal fun ActiveSingingMetricsResult.toReportSnapshot(): MultimodalSingingMonitorReportSnapshot {
    return MultimodalSingingMonitorReportSnapshot(
        sent,
        reason,
        ret,
        (metrics["state"] as? Number)?.toLong(),
        (metrics["probability"] as? Number)?.toFloat(),
        (metrics["final_state"] as? Number)?.toLong(),
        (metrics["audio_device_flags"] as? Number)?.toLong()
    )
}
