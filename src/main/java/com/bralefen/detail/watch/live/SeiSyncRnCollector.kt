/*
 * Terminal collector that wraps each string in a SyncSEIInfoEvent and sends it to
 * RNGlobalEventFlow. It holds no state, so the single object can serve every collection.
 */
package com.bralefen.detail.watch.live

import com.bralefen.base.rn.events.RNGlobalEventFlow
import com.bralefen.base.rn.events.SyncSEIInfoEvent
import kotlinx.coroutines.flow.FlowCollector

internal object SeiSyncRnCollector : FlowCollector<String> {
    override suspend fun emit(value: String) {
        RNGlobalEventFlow.emitEvent(
            SyncSEIInfoEvent(
                value
            )
        )
    }
}
