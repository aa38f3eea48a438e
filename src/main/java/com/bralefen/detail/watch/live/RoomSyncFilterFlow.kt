/*
 * Wraps an untyped flow into a SealedLiveLayoutState flow. Through RoomSyncFilterCollector, each
 * element is checked against the fragment's page position as it is emitted.
 */
package com.bralefen.detail.watch.live

internal class RoomSyncFilterFlow(
    private val source: kotlinx.coroutines.flow.Flow<Any?>,
    private val fragment: com.bralefen.detail.watch.live.LiveWatchContainerFragment
) : kotlinx.coroutines.flow.Flow<com.bralefen.detail.watch.live.syncbiz.SealedLiveLayoutState> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<com.bralefen.detail.watch.live.syncbiz.SealedLiveLayoutState>) {
        source.collect(RoomSyncFilterCollector(collector, fragment))
    }
}
