/*
 * Adapts a SessionListInfo collector to accept SessionItemList values, converting each one via
 * getAllSessionListInfo in ImSessionManager's scope before forwarding it.
 */
package com.bralefen.imchat.api2

import kotlinx.coroutines.flow.FlowCollector

internal class DebounceListInfoCollector(private val collector: FlowCollector<ImSessionManager.SessionListInfo>) :
    FlowCollector<SessionItemList> {
    override suspend fun emit(value: SessionItemList) {
        val sessionListInfo = with(ImSessionManager) { value.getAllSessionListInfo() }
        collector.emit(sessionListInfo)
    }
}
