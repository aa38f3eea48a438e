/*
 * Presents an untyped upstream flow as an OgreEffect flow, and OgreEffectCollector emits exactly
 * one OgreEffect for each upstream value.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.redpacket.BigGiftEffectBase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OgreEffectFlow(
    private val upstream: Flow<Any?>
) : Flow<BigGiftEffectBase.OgreEffect> {
    override suspend fun collect(collector: FlowCollector<BigGiftEffectBase.OgreEffect>) {
        upstream.collect(OgreEffectCollector(collector))
    }
}
