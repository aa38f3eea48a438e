/*
 * Reduces each list of render infos to one Boolean that says whether any entry has showWatch set,
 * then emits it.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.core.WatchRenderInfo
import kotlinx.coroutines.flow.FlowCollector

class HasRenderInfoStateCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<List<WatchRenderInfo>> {

    override suspend fun emit(value: List<WatchRenderInfo>) {
        // Diagnostic message, built but not used
        run {
            "mediaInfoSize:${value.size},showWatch:${value.count { it.showWatch }}"
        }
        // One or more showing entries emit true, and an empty list emits false.
        collector.emit(value.count { it.showWatch } >= 1)
    }
}
