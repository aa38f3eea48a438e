/*
 * Tracks the watch session start on the fragment and reports the leave once when the incoming flag
 * turns false.
 */
package com.bralefen.detail.watch.live

import android.os.SystemClock
import com.bralefen.detail.watch.live.mini.HjMiniService
import kotlinx.coroutines.flow.FlowCollector

/**
 * 观看时长采集器
 */
internal class WatchTimeCollector(
    private val fragment: LiveWatchContainerFragment
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (value) {
            val lastEnterTime = HjMiniService.getLastEnterTime()
            HjMiniService.resetLastEnterTime()
            // Uses the mini service's last enter time when it is positive, otherwise the current
            // elapsedRealtime. The enter time is reset right after reading, so it is used only
            // once.
            fragment.watchStartTime =
                if (lastEnterTime <= 0) SystemClock.elapsedRealtime() else lastEnterTime
        } else {
            // A zero start means no open session, so repeated false values report the leave only
            // once.
            if (fragment.watchStartTime != 0L) {
                fragment.reportLeave(fragment.watchStartTime)
                fragment.watchStartTime = 0L
            }
        }
    }
}
