/*
 * Sends dance metrics through the MQMonitor singleton and returns its Int result unchanged; the
 * sender counts as ready once BaseProc is initialized.
 */
package com.bralefen.live.dance

import com.bralefen.editvideo.sdk.BaseProc
import com.monitor.quality.MQMonitor

object MqMonitorDanceMetricsSender : DanceMetricsSender {
    override fun send(scnInfos: Map<*, *>, metrics: Map<*, *>): Int {
        return MQMonitor.getInstance().sendDanceMetrics(scnInfos, metrics)
    }

    override fun isReady(): Boolean {
        return BaseProc.isInitialized()
    }
}
