/*
 * Throttles logging of failed report results and logs once when reporting recovers. Consecutive
 * failures with the same reason and ret are logged at most once per repeat interval, 30 seconds by
 * default, while a changed failure is logged at once. The clock, the logger and the interval are
 * injectable. onReportResult is synchronized because it reads and updates the shared last-failure
 * state.
 */
package com.bralefen.live.multimodal

import android.os.SystemClock
import androidx.compose.runtime.internal.StabilityInferred
import com.engine.logfile.logMessage

@StabilityInferred(parameters = 0)
class ActiveSingingReportLogTracker(
    private val nowMs: () -> Long = SystemClock::elapsedRealtime,
    private val logger: (String) -> Unit = { message -> logMessage("ActiveSingingMetrics", message) },
    private val repeatIntervalMs: Long = FAILURE_REPEAT_LOG_INTERVAL_MS,
) {
    private var lastFailure: FailureSignature? = null
    private var lastLogTimeMs = 0L

    @Synchronized
    fun onReportResult(result: ActiveSingingMetricsResult, generation: Long, sdkGeneration: Long) {
        if (result.sent) {
            // A success with no earlier failure logs nothing. After a failure, the first success
            // logs the recovery once and resets the state, so the next failure is logged at once.
            val previousFailure = lastFailure ?: return
            logger(
                "action=reportRecovered,previousReason=${previousFailure.reason}," +
                    "previousRet=${previousFailure.ret ?: ""},generation=$generation," +
                    "sdkGeneration=$sdkGeneration",
            )
            lastFailure = null
            lastLogTimeMs = 0L
            return
        }

        val nowMs = nowMs()
        val currentFailure = FailureSignature(
            reason = result.reason,
            ret = result.ret,
        )
        // With the 30 s interval, the same failure seen again 10 s after the last log is skipped,
        // but at 30 s it is logged. lastFailure is updated even when the log is skipped.
        val shouldLog = lastFailure != currentFailure || nowMs - lastLogTimeMs >= repeatIntervalMs
        lastFailure = currentFailure
        if (!shouldLog) return

        lastLogTimeMs = nowMs
        logger(
            "action=reportFailed,reason=${currentFailure.reason}," +
                "ret=${currentFailure.ret ?: ""},generation=$generation," +
                "sdkGeneration=$sdkGeneration",
        )
    }

    private data class FailureSignature(
        val reason: String,
        val ret: Int?,
    )

    companion object {
        private const val FAILURE_REPEAT_LOG_INTERVAL_MS = 30_000L
    }
}
