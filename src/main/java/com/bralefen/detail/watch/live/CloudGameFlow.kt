/*
 * Turns each list of render infos from the source flow into one Boolean through
 * CloudGameMappingCollector, once per emitted list.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.core.WatchRenderInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CloudGameFlow(
    private val source: Flow<List<WatchRenderInfo>>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(CloudGameMappingCollector(collector))
    }
}
