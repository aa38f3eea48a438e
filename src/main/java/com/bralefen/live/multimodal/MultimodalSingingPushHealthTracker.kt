/*
 * Throttles push-failure logging for one audio source and logs a single recovery line when pushes
 * succeed again. Both entry points are synchronized and share the last error code and the time of
 * the last failure log; the clock and the logger can be injected.
 */
package com.bralefen.live.multimodal

import android.os.SystemClock
import com.engine.logfile.logMessage

/**
 * 记录推帧失败与恢复：同一错误码在 30 秒内只输出一次失败日志，
 * 避免在 push 线程中反复刷屏日志。
 */
class MultimodalSingingPushHealthTracker(
    private val source: String,
    private val nowMs: () -> Long = { SystemClock.elapsedRealtime() },
    private val logger: (String) -> Unit = { message -> logMessage("MultimodalSingingInput", message) },
) {

    private var lastErrorCode: Int? = null
    private var lastReportTimeMs = 0L

    @Synchronized
    fun onPushResult(result: Int) {
        val previousError = lastErrorCode
        // Non-negative results count as success; a recovery is logged only when a failure is
        // outstanding.
        if (result >= 0) {
            if (previousError != null) {
                logger("action=pushRecovered,source=$source,lastError=$previousError")
                lastErrorCode = null
                lastReportTimeMs = 0L
            }
            return
        }
        reportFailure(result, "errorCode=$result")
    }

    @Synchronized
    fun onPushError(throwable: Throwable) {
        // 推帧抛出异常时使用的错误码
        reportFailure(-32001, "error=${throwable.javaClass.simpleName}")
    }

    private fun reportFailure(errorCode: Int, detail: String) {
        val previousError = lastErrorCode
        val now = nowMs()
        // Logs on a new code, or after 30 s of the same code. For example, -5 at 0 ms logs, -5 at
        // 10 000 ms is silent, -5 at 30 000 ms logs, and -7 at 31 000 ms logs. The code is stored
        // even when nothing is logged.
        val shouldReport = previousError != errorCode ||
                now - lastReportTimeMs >= PUSH_ERROR_REPORT_INTERVAL_MS
        if (shouldReport) {
            logger("action=pushFailed,source=$source,errorCode=$errorCode,$detail")
            lastReportTimeMs = now
        }
        lastErrorCode = errorCode
    }

    companion object {
        private const val PUSH_ERROR_REPORT_INTERVAL_MS = 30_000L
    }

}
