/*
 * Passes only LinkRoom values on to the wrapped collector and silently drops every other value,
 * null included.
 */
package com.bralefen.detail.watch.live

internal class LinkRoomFilterCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Any?>
) : kotlinx.coroutines.flow.FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is com.bralefen.detail.watch.live.syncbiz.LinkRoom) {
            collector.emit(value)
        }
    }
}
