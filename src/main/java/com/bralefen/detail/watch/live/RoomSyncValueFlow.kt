/*
 * Wraps an untyped flow so that collecting it yields each SyncValue inside its ChatSyncBean
 * elements, through RoomSyncValueCollector.
 */
package com.bralefen.detail.watch.live

import com.prinono.zego.SyncValue

internal class RoomSyncValueFlow(
    private val source: kotlinx.coroutines.flow.Flow<Any?>
) : kotlinx.coroutines.flow.Flow<SyncValue> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<SyncValue>) {
        source.collect(RoomSyncValueCollector(collector))
    }
}
