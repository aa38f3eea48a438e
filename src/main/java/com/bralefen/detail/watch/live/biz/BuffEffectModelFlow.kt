/*
 * Presents an untyped upstream flow as a GiftEffectModel? flow, and BuffEffectModelCollector
 * produces one model or null for each upstream value.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.gift.model.GiftEffectModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BuffEffectModelFlow(
    private val upstream: Flow<Any?>
) : Flow<GiftEffectModel?> {
    override suspend fun collect(collector: FlowCollector<GiftEffectModel?>) {
        upstream.collect(BuffEffectModelCollector(collector))
    }
}
