/*
 * Contract for sending a metrics map together with a scene info map; returns an Int.
 */
package com.bralefen.live.hard.song

interface SongSingMetricsSender {
    fun sendMetrics(scnInfos: Map<*, *>, metrics: Map<*, *>): Int
}
