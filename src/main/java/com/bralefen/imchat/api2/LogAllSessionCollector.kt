/*
 * Logs each SessionListInfo under the ImSessionManager tag; logUserSessionFlow collects the
 * all-user-session list into it.
 */
package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import kotlinx.coroutines.flow.FlowCollector

internal object LogAllSessionCollector : FlowCollector<ImSessionManager.SessionListInfo> {
    override suspend fun emit(value: ImSessionManager.SessionListInfo) {
        logMessage("ImSessionManager", "allUserSession info:$value")
    }
}
