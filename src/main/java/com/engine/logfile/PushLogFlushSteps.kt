package com.engine.logfile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs block within timeoutMs and hands its status to onComplete; TIMEOUT when the time runs out,
 * FAILED when block throws. onComplete is called exactly once.
 */
internal suspend fun flushWithTimeout(
    scope: CoroutineScope,
    timeoutMs: Long,
    block: suspend () -> PushLogFlushStatus,
    onComplete: (PushLogFlushStatus) -> Unit,
) {
    val status = try {
        withTimeoutOrNull(timeoutMs) { block() } ?: PushLogFlushStatus.TIMEOUT
    } catch (e: Exception) {
        if (e is kotlinx.coroutines.CancellationException) throw e
        logMessage("PushLogFlush", "flush failed: $e")
        PushLogFlushStatus.FAILED
    }
    onComplete(status)
}

/** Waits (checking every 100 ms) until isConnected, then flushes. */
internal suspend fun waitForConnection(isConnected: () -> Boolean, flush: suspend () -> Unit): PushLogFlushStatus {
    while (!isConnected()) {
        delay(100)
    }
    flush()
    return PushLogFlushStatus.FLUSHED
}
