package com.bralefen.live.hard.song

import com.monitor.quality.MQMonitor

object MqMonitorSongSingMetricsSender : SongSingMetricsSender {
    /**
     * Returns MQMonitor's result code unchanged.
     */
    override fun sendMetrics(scnInfos: MutableMap<String?, Any?>, metrics: MutableMap<String?, Any?>): Int {
        return MQMonitor.getInstance().sendSingMetrics(scnInfos, metrics)
    }
}
