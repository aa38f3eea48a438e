/*
 * Exposes a flow of WatchRNSeiInfo values as a Boolean flow. Each collect subscribes to the source
 * again through a new CompositePkActiveCollector.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CompositePkActiveFlow(
    private val source: Flow<WatchRNSeiInfo?>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(CompositePkActiveCollector(collector))
    }
}
