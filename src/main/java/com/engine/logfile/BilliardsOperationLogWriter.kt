/*
 * Runs log-file upkeep on one daemon scheduled thread. A delayed cleanup deletes old billiards_
 * files named with eight digits, and flush waits for that queue to drain. Because the executor
 * runs one task at a time, flush returns true only after previously queued cleanup has finished.
 * Failures become status codes passed to diagnostic, throttled by a timestamp shared under the
 * object's lock.
 */
package com.engine.logfile

import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class BilliardsOperationLogWriter(
    private val directory: File,
    private val nowMs: () -> Long = System::currentTimeMillis,
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor {
        Thread(it, "BilliardsOperationLog").apply { isDaemon = true }
    },
    private val diagnostic: (String) -> Unit = { _ -> },
) {
    private var lastReportMillis = Long.MIN_VALUE

    @Synchronized
    private fun reportThrottled(code: String) {
        // Long.MIN_VALUE means nothing has been reported yet, so the first code always passes.
        // After a report at 1,000 ms, codes before 61,000 ms are dropped.
        val now = nowMs(); if (lastReportMillis != Long.MIN_VALUE && now - lastReportMillis < 60_000L) return
        lastReportMillis = now; runCatching { diagnostic(code) }
    }

    private fun cleanupOldFiles() {
        try {
            // Ages are compared in whole seconds. A null listing is reported only when the
            // directory exists, so a missing folder stays silent.
            val now = nowMs() / 1_000L; val files = directory.listFiles()
            if (files == null && directory.exists()) reportThrottled("cleanup_failed")
            files?.filter { it.isFile && it.name.matches(fileNamePattern) }?.forEach {
                // The threshold is 864,000 seconds (ten days), and a file exactly that old is
                // kept. Only a failed delete is reported.
                if (now - it.lastModified() / 1_000L > 10L * 24L * 60L * 60L && !it.delete()) reportThrottled("cleanup_failed")
            }
        } catch (_: Exception) { reportThrottled("cleanup_failed") }
    }

    // Empty task; completes once everything queued before it on the executor has run.
    private fun drain() {}

    private companion object {
        val fileNamePattern = Regex("^billiards_[0-9]{8}\\.log$")
        val recordKeys = setOf("schema", "clientTimeMs", "event", "roomId", "matchId", "revision", "turnId", "seat", "operationId", "command", "result", "reason", "params")
        val commandNames = setOf("join", "leave", "ready", "start", "shot", "place", "resign", "rematch", "end_match")
        val tokenPattern = Regex("[a-zA-Z0-9_.-]{1,128}")
        val codePattern = Regex("[a-zA-Z0-9_.:-]{1,160}")
        val eventTypes = setOf("session_start", "session_stop", "scene_ready", "connection_state", "credential_renewal", "room_phase", "command_submit", "command_retry", "command_ack", "command_reject", "match_result", "sdk_error")
    }

    fun flush(timeoutMs: Long): Boolean {
        // A non-positive timeout returns false without queueing anything.
        if (timeoutMs <= 0L) return false
        return try {
            // Waiting on a no-op task bounds the wait to timeoutMs.
            executor.submit { drain() }.get(timeoutMs, TimeUnit.MILLISECONDS); true
        } catch (_: TimeoutException) { reportThrottled("flush_timeout"); false
        } catch (_: InterruptedException) { Thread.currentThread().interrupt(); reportThrottled("flush_interrupted"); false
        } catch (_: Exception) { reportThrottled("flush_failed"); false }
    }

    fun scheduleCleanupAfter(delayMs: Long = 30_000L) {
        // A rejected schedule throws a RuntimeException, which is reported rather than propagated.
        try { executor.schedule({ cleanupOldFiles() }, delayMs, TimeUnit.MILLISECONDS) } catch (_: RuntimeException) { reportThrottled("cleanup_rejected") }
    }
}
