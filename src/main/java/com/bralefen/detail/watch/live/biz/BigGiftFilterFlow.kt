/*
 * Wraps a flow of nullable gift effects so that every collection goes through
 * BigGiftFilterCollector, and only enabled, non-null effects reach the collector.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.redpacket.BigGiftEffectBase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BigGiftFilterFlow(private val flow: Flow<BigGiftEffectBase?>) : Flow<BigGiftEffectBase?> {
    override suspend fun collect(collector: FlowCollector<BigGiftEffectBase?>) {
        flow.collect(BigGiftFilterCollector(collector))
    }
}
