/*
 * Default sender: it is ready once BaseProc is initialized, and sending forwards both maps to the
 * MQMonitor singleton and returns its integer result.
 */
package com.bralefen.live.multimodal

import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.editvideo.sdk.BaseProc
import com.monitor.quality.MQMonitor

@StabilityInferred(parameters = 1)
object MqMonitorActiveSingingMetricsSender : ActiveSingingMetricsSender {
    override fun isReady(): Boolean = BaseProc.isInitialized()

    override fun sendMetrics(scnInfos: Map<*, *>, metrics: Map<*, *>): Int {
        return MQMonitor.getInstance().sendActiveSingingMetrics(scnInfos, metrics)
    }
}
