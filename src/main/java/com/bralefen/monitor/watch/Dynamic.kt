/*
 * Measures the time from start() to a layout report and sends it as a dynamic_layout event. The
 * event carries the watch base parameters plus the isFirst and isInPk flags.
 */
package com.bralefen.monitor.watch

import android.os.SystemClock

import com.bralefen.apmlibrary.ReportManager

import kotlin.jvm.JvmStatic

internal object Dynamic{
    private var dynamicStartTime: Long = 0

    fun start(){
        dynamicStartTime = SystemClock.elapsedRealtime()
    }

    @JvmStatic
    fun reportLayout(isFirst:Boolean, isInPkBefore: Boolean) {
        // Nothing is sent before a click has set relateId, or before start() has stored a start
        // time.
        if (Watch.relateId == null || dynamicStartTime <= 0) return
        val cost = SystemClock.elapsedRealtime() - dynamicStartTime
        ReportManager.reportEvent("dynamic_layout", Watch.getBaseParams() +
                ("isFirst" to isFirst.toString()) + ("isInPk" to isInPkBefore.toString()),
            mutableMapOf("dynamic" to cost.toDouble()))
    }

}
