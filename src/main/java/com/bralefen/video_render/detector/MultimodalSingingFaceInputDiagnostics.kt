/*
 * Summarizes why face input is failing across frames. recordLookup counts failed or empty lookups,
 * and recordFrame counts each frame as mapped or rejected, then decides whether to log. All
 * counters are shared under the instance lock. A log line fires when any failure was counted since
 * the last report, or when the previous report was a failure and none has happened since. Reports
 * are at most one per 30 s, and counters reset after each.
 */
package com.bralefen.video_render.detector

import android.os.SystemClock
import com.engine.logfile.LogManagerLite

class MultimodalSingingFaceInputDiagnostics(
    private val nowMs: () -> Long = { SystemClock.elapsedRealtime() },
    private val logger: (String) -> Unit = { LogManagerLite.getInstance().log("MultimodalSingingInput", it) },
) {
    private var frameCount = 0L
    private var lookupMissingCount = 0L
    private var notDetectedCount = 0L
    private var mappingRejectedCount = 0L
    private var mappedCount = 0L
    private var lastReportMs: Long? = null
    private var unavailable = false

    @Synchronized
    fun recordLookup(result: Int, detected: Boolean) {
        // A negative result takes precedence over detected; a nonnegative detected lookup counts
        // nothing.
        when {
            result < 0 -> lookupMissingCount += 1L
            !detected -> notDetectedCount += 1L
        }
    }

    @Synchronized
    fun recordFrame(hasPoints: Boolean, accepted: Boolean) {
        frameCount += 1L
        // A frame with neither points nor acceptance only increments frameCount.
        when {
            accepted -> mappedCount += 1L
            hasPoints -> mappingRejectedCount += 1L
        }

        val currentUnavailable = lookupMissingCount > 0L ||
            notDetectedCount > 0L ||
            mappingRejectedCount > 0L
        if (!currentUnavailable && !unavailable) return

        val now = nowMs()
        val lastReport = lastReportMs
        // No report has happened yet, so the first failure logs at once. Inside the window, counts
        // keep accumulating, e.g. failures at 0 s and 10 s are both in the 30 s report.
        if (lastReport != null && now - lastReport < 30_000L) return

        val action = if (currentUnavailable) "faceInputUnavailable" else "faceInputRecovered"
        logger(
            "action=$action,frames=$frameCount,lookupMissing=$lookupMissingCount," +
                "notDetected=$notDetectedCount,mappingRejected=$mappingRejectedCount," +
                "mapped=$mappedCount",
        )
        lastReportMs = now
        unavailable = currentUnavailable
        frameCount = 0L
        lookupMissingCount = 0L
        notDetectedCount = 0L
        mappingRejectedCount = 0L
        mappedCount = 0L
    }

    companion object
}
