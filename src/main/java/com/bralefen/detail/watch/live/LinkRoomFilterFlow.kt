/*
 * Wraps a SealedLink flow so that collecting it yields only its LinkRoom elements, through
 * LinkRoomFilterCollector.
 */
package com.bralefen.detail.watch.live

internal class LinkRoomFilterFlow(
    private val source: kotlinx.coroutines.flow.Flow<com.bralefen.detail.watch.live.syncbiz.SealedLink>
) : kotlinx.coroutines.flow.Flow<Any?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Any?>) {
        source.collect(LinkRoomFilterCollector(collector))
    }
}
