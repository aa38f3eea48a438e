/*
 * Exposes a SessionItemList flow as a SessionListInfo flow; each collect re-collects the source
 * and maps values through DebounceListInfoCollector.
 */
package com.bralefen.imchat.api2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DebounceListInfoFlow(
    private val source: Flow<SessionItemList>,
) : Flow<ImSessionManager.SessionListInfo> {
    override suspend fun collect(collector: FlowCollector<ImSessionManager.SessionListInfo>) {
        source.collect(DebounceListInfoCollector(collector))
    }
}
