/*
 * Forwards the game_room_id field of each incoming sync value's data as a string.
 */
package com.bralefen.detail.watch.live.proom

import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector

internal class GameIdStateValueCollector<in T>(private val collector: FlowCollector<@JvmSuppressWildcards String?>) : FlowCollector<SyncValue?> {

    override suspend fun emit(value: SyncValue?) {
        // A null value or null data emits null.
        collector.emit(value?.data?.optString("game_room_id"))
    }

}
