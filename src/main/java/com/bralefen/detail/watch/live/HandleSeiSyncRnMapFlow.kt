/*
 * Exposes the SEI info flow as a String flow of l values by wrapping each collector. Every collect
 * collects the source again.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HandleSeiSyncRnMapFlow(
    private val seiInfoFlow: Flow<WatchRNSeiInfo?>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        seiInfoFlow.collect(HandleSeiSyncRnMapCollector(collector))
    }
}
