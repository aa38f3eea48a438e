/*
 * Merges several render-info flows into one flow of lists ordered like the array.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.core.WatchRenderInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

internal class FlowDelegateCombine(
    private val flows: Array<Flow<WatchRenderInfo>>
) : Flow<List<WatchRenderInfo>> {
    override suspend fun collect(collector: FlowCollector<List<WatchRenderInfo>>) {
        // Emits the latest value of every flow as one list
        combine(*flows) { renderInfos -> renderInfos.toList() }.collect(collector)
    }
}
