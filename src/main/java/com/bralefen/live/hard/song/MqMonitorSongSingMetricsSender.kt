/*
 * Forwards sing metrics to the MQMonitor singleton and returns its integer result unchanged.
 */
package com.bralefen.live.hard.song

import com.monitor.quality.MQMonitor

object MqMonitorSongSingMetricsSender : SongSingMetricsSender {
    override fun sendMetrics(scnInfos: Map<*, *>, metrics: Map<*, *>): Int {
        return MQMonitor.getInstance().sendSingMetrics(scnInfos, metrics)
    }
}
