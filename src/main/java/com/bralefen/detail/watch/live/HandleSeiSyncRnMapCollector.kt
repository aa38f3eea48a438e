/*
 * Forwards each SEI info's multi_pk_team_12 l value, and uses an empty string when the info or
 * field is null.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.FlowCollector

internal class HandleSeiSyncRnMapCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<WatchRNSeiInfo?> {
    override suspend fun emit(value: WatchRNSeiInfo?) {
        collector.emit(value?.multi_pk_team_12?.l ?: "")
    }
}
