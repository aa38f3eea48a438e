/*
 * Logs push failures for one named source. A new error code is logged at once, while a repeated
 * code is logged at most every 30 s. The first nonnegative result after any failure logs one
 * recovery line and clears the state.
 */
package com.bralefen.video_render.detector

import android.os.SystemClock
import com.engine.logfile.LogManagerLite

class MultimodalSingingInputHealthTracker(
    private val source: String,
    private val nowMs: () -> Long = { SystemClock.elapsedRealtime() },
    private val logger: (String) -> Unit = { LogManagerLite.getInstance().log("MultimodalSingingInput", it) },
) {
    private var lastErrorCode: Int? = null
    private var lastReportMs = 0L

    @Synchronized
    fun recordPushResult(result: Int) {
        val previousError = lastErrorCode
        if (result >= 0) {
            if (previousError != null) {
                logger("action=pushRecovered,source=$source,lastError=$previousError")
                lastErrorCode = null
                lastReportMs = 0L
            }
            return
        }

        val now = nowMs()
        // Example: -3 at 0 s logs, -3 at 10 s is silent, -5 at 12 s logs, and -5 at 42 s logs
        // again.
        val shouldReport = previousError != result || now - lastReportMs >= 30_000L
        if (shouldReport) {
            logger("action=pushFailed,source=$source,errorCode=$result")
            lastReportMs = now
        }
        lastErrorCode = result
    }

    companion object
}
