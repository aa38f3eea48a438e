/*
 * Turns each LinkRoom into the set of its members' uids. Duplicate uids collapse, and a room with
 * no members gives an empty set.
 */
package com.bralefen.detail.watch.live

internal class LinkRoomIdsCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Set<String>>
) : kotlinx.coroutines.flow.FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any value that is not a LinkRoom throws here, so the source must already be filtered, as
        // LinkRoomFilterFlow does.
        val room = value as com.bralefen.detail.watch.live.syncbiz.LinkRoom
        collector.emit(room.linkMembers.map { it.uid }.toSet())
    }
}
