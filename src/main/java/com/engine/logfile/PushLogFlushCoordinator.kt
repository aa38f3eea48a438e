/*
 * Each call launches an IO coroutine that hands flushWithTimeout the scope, 2000L, a flush step
 * and the callback's onComplete. The flush step gives waitForConnection a check for an existing
 * long-lived connection and a flush of it.
 */
package com.engine.logfile

import com.bralefen.comm.im.api.LongLiveConnFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible

object PushLogFlushCoordinator {
    /**
     * SupervisorJob keeps one failed flush from cancelling the shared scope for later calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @JvmStatic
    fun flushBeforeUpload(callback: PushLogFlushCallback) {
        scope.launch {
            flushWithTimeout(
                scope,
                2000L,
                suspend {
                    waitForConnection(
                        { LongLiveConnFactory.getConnection() != null },
                        { runInterruptible(Dispatchers.IO) { LongLiveConnFactory.flush() } },
                    )
                },
                callback::onComplete,
            )
        }
    }
}
