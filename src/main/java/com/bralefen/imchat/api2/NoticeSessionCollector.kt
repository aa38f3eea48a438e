/*
 * Logs each emitted session list info under the ImSessionManager tag with a noticeSession prefix;
 * emit just delegates to the logging method.
 */
package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import kotlinx.coroutines.flow.FlowCollector

object NoticeSessionCollector : FlowCollector<ImSessionManager.SessionListInfo> {
    override suspend fun emit(value: ImSessionManager.SessionListInfo) {
        logNoticeSession(value)
    }

    /**
     * Relies on the toString of SessionListInfo.
     */
    suspend fun logNoticeSession(it: ImSessionManager.SessionListInfo) {
        logMessage(
            "ImSessionManager",
            "noticeSession info:$it"
        )
    }
}
