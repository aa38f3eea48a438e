/*
 * Exposes the SEI info flow as a flow of video positions by wrapping each downstream collector.
 * Every collect call collects the source again.
 */
package com.bralefen.detail.watch.live

import com.bralefen.bean.livelayoutrn.LiveLayoutRnSync
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HandleSeiFastLayoutMapFlow(
    private val seiSyncRnFlow: Flow<WatchRNSeiInfo?>
) :
    Flow<LiveLayoutRnSync.VideoPos?> {
    override suspend fun collect(collector: FlowCollector<LiveLayoutRnSync.VideoPos?>) {
        seiSyncRnFlow.collect(HandleSeiFastLayoutMapCollector(collector))
    }
}
