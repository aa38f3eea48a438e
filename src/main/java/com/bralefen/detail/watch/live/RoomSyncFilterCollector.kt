/*
 * Gates live layout states before they reach the downstream collector. Every state that is not a
 * DyLiveLayout passes unchanged. Each DyLiveLayout is logged, then passed only when getNoTag() is
 * true or its tag equals the fragment's getPagePosition().
 */
package com.bralefen.detail.watch.live

import com.engine.logfile.logMessage

internal class RoomSyncFilterCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<com.bralefen.detail.watch.live.syncbiz.SealedLiveLayoutState>,
    private val fragment: com.bralefen.detail.watch.live.LiveWatchContainerFragment
) : kotlinx.coroutines.flow.FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A value of any other type throws ClassCastException here.
        val state = value as com.bralefen.detail.watch.live.syncbiz.SealedLiveLayoutState
        if (state is com.bralefen.detail.watch.live.syncbiz.DyLiveLayout) {
            logMessage(
                "LiveWatchContainer",
                "merge dyLayoutFLow  isSystem = ${state.getNoTag()},layoutVersion = ${fragment.getPagePosition()}, tag = ${state.tag}"
            )
            // Drop non-system layouts whose tag does not match the fragment's current one
            if (!state.getNoTag() && fragment.getPagePosition() != state.tag) {
                return
            }
        }
        collector.emit(state)
    }
}
