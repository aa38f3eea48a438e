/*
 * Wraps an untyped flow so that collecting it yields one uid set per element, through
 * LinkRoomIdsCollector.
 */
package com.bralefen.detail.watch.live

internal class LinkRoomIdsFlow(
    private val source: kotlinx.coroutines.flow.Flow<Any?>
) : kotlinx.coroutines.flow.Flow<Set<String>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Set<String>>) {
        source.collect(LinkRoomIdsCollector(collector))
    }
}
