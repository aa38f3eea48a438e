/*
 * Maps each list of render entries to whether at least one entry has showWatch set.
 */
package com.bralefen.detail.watch.live.mini

import com.bralefen.detail.watch.live.core.WatchRenderInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ShowWatchMapFlow(
    private val upstream: Flow<List<WatchRenderInfo>>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { list ->
            val showWatchCount = list.count { it.showWatch }
            // For example, [false, true, false] gives 1 and emits true, and an empty list emits
            // false.
            collector.emit(showWatchCount >= 1)
        }
    }
}
