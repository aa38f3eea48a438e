/*
 * Logs every session list info this collector receives under the ImSessionManager tag, prefixed
 * with focusSession.
 */
package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import kotlinx.coroutines.flow.FlowCollector

object FocusSessionCollector : FlowCollector<ImSessionManager.SessionListInfo> {
    override suspend fun emit(value: ImSessionManager.SessionListInfo) {
        logFocusSession(value)
    }

    /**
     * The logged text comes from the toString of SessionListInfo.
     */
    suspend fun logFocusSession(it: ImSessionManager.SessionListInfo) {
        logMessage(
            "ImSessionManager",
            "focusSession info:$it"
        )
    }
}
