/*
 * Logs each session list info emitted to this collector under the ImSessionManager tag, labelled
 * allWithFoldNotice, using the value's string form.
 */
package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import kotlinx.coroutines.flow.FlowCollector

object AllWithFoldNoticeSessionCollector :
    FlowCollector<ImSessionManager.SessionListInfo> {
    override suspend fun emit(value: ImSessionManager.SessionListInfo) {
        logAllWithFoldNoticeSession(value)
    }

    /**
     * Can also be called directly, outside any flow collection.
     */
    suspend fun logAllWithFoldNoticeSession(it: ImSessionManager.SessionListInfo) {
        logMessage(
            "ImSessionManager",
            "allWithFoldNotice info:$it"
        )
    }
}
