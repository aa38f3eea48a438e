/*
 * Passes each SEI info downstream as its multi_pk_team_12 v position, and emits null when the info
 * or that field is null.
 */
package com.bralefen.detail.watch.live

import com.bralefen.bean.livelayoutrn.LiveLayoutRnSync
import kotlinx.coroutines.flow.FlowCollector

internal class HandleSeiFastLayoutMapCollector(
    private val collector: FlowCollector<LiveLayoutRnSync.VideoPos?>
) :
    FlowCollector<WatchRNSeiInfo?> {
    override suspend fun emit(value: WatchRNSeiInfo?) {
        collector.emit(value?.multi_pk_team_12?.v)
    }
}
