/*
 * Exposes static flush and delayed cleanup over one writer, built on first use, that targets the
 * log subfolder of the log manager's folder.
 */
package com.engine.logfile

import java.io.File

import kotlin.jvm.JvmStatic

object BilliardsOperationLogStore {
    private val writer by lazy { createWriter() }

    @JvmStatic
    fun flush(timeoutMs: Long): Boolean = writer.flush(timeoutMs)

    @JvmStatic
    fun scheduleCleanup() {
        writer.scheduleCleanupAfter()
    }

    private fun createWriter() = BilliardsOperationLogWriter(
        File(LogManagerLite.getInstance().logFolderPath, "log"),
        diagnostic = ::logStatus,
    )

    /**
     * Receives the writer's status codes and forwards them to logMessage.
     */
    private fun logStatus(code: String) {
        logMessage("BilliardsOperationLog", "status=$code")
    }
}
