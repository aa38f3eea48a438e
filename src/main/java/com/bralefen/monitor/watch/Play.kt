/*
 * Collects timestamps for H5 load milestones. When load_url_start arrives, it reports each
 * milestone's offset from the watch start time as one load_h5_url_completion event. It then clears
 * the times for the next load.
 */
package com.bralefen.monitor.watch

import android.os.SystemClock

import com.bralefen.apmlibrary.ReportManager

import kotlin.jvm.JvmStatic

internal object Play {
    private var startTime: Long = 0

    private val eventTimes = mutableMapOf<LoadH5Event, Long>()

    fun start(){
        startTime = SystemClock.elapsedRealtime()
    }
    @JvmStatic
    fun recordLoadEvent(event: LoadH5Event) {
        eventTimes[event] = SystemClock.elapsedRealtime()
        if (event == LoadH5Event.load_url_start) {
            reportLoadTimes(eventTimes)
            // Times recorded before load_url_start wait until it arrives; after the report each
            // round starts empty.
            eventTimes.clear()
        }
    }

    private fun reportLoadTimes(loadH5EventTimMap: Map<LoadH5Event, Long>) {
        val metric = LoadH5Event.values().associate { t ->
            val e = loadH5EventTimMap[t]?:0
            // A missing milestone reports 0.0; an event at 1500 with watch start 1000 reports
            // 500.0.
            t.name to if(e > 0) {
                (e - Watch.startTime).toDouble()
            }else{
                0.0
            }
        }
        val dimension = Watch.getBaseParams() + ("enterType" to Watch.enterType.toString())
        ReportManager.reportEvent("load_h5_url_completion", dimension, metric)
    }

}
