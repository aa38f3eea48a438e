/*
 * Abstraction the reporter uses to check readiness and to send the scene-info and metric maps.
 */
package com.bralefen.live.multimodal

interface ActiveSingingMetricsSender {
    fun isReady(): Boolean

    fun sendMetrics(scnInfos: Map<*, *>, metrics: Map<*, *>): Int

    fun notReadyReason(): String {
        return "monitorNotReady"
    }
}
