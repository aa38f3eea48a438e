/*
 * Exposes a flow of render info lists as a Boolean flow. Each collector gets its own
 * HasRenderInfoStateCollector, so the source is collected once per subscriber.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.core.WatchRenderInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HasRenderInfoStateFlow(
    private val source: Flow<List<WatchRenderInfo>>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(HasRenderInfoStateCollector(collector))
    }
}
