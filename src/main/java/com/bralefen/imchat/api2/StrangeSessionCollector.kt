/*
 * Logs each emitted session list info under the ImSessionManager tag with a strangeSession prefix;
 * emit just delegates to the logging method.
 */
package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import kotlinx.coroutines.flow.FlowCollector

object StrangeSessionCollector : FlowCollector<ImSessionManager.SessionListInfo> {
    override suspend fun emit(value: ImSessionManager.SessionListInfo) {
        logStrangeSession(value)
    }

    /**
     * Relies on the toString of SessionListInfo.
     */
    suspend fun logStrangeSession(it: ImSessionManager.SessionListInfo) {
        logMessage(
            "ImSessionManager",
            "strangeSession info:$it"
        )
    }
}
