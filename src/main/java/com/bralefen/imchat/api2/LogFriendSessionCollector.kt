/*
 * Logs each SessionListInfo under the ImSessionManager tag as friend-session info;
 * logUserTertiaryFlow collects into it.
 */
package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import kotlinx.coroutines.flow.FlowCollector

internal object LogFriendSessionCollector : FlowCollector<ImSessionManager.SessionListInfo> {
    override suspend fun emit(value: ImSessionManager.SessionListInfo) {
        logMessage("ImSessionManager", "friendSession info:$value")
    }
}
