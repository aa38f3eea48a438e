/*
 * Turns each upstream GiftEffectModel or null into an OgreEffect for the downstream collector, so
 * every upstream value produces exactly one emission.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.gift.model.GiftEffectModel
import com.bralefen.detail.watch.live.biz.ogre.OgreEvent
import com.bralefen.detail.watch.live.biz.redpacket.BigGiftEffectBase
import kotlinx.coroutines.flow.FlowCollector

class OgreEffectCollector(
    private val downstream: FlowCollector<BigGiftEffectBase.OgreEffect>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A null value emits StopBuffEvent and a model emits ShowBuffEffect carrying that model;
        // any other non-null type throws ClassCastException here.
        val model = value as GiftEffectModel?
        downstream.emit(
            if (model == null) {
                BigGiftEffectBase.OgreEffect(OgreEvent.StopBuffEvent)
            } else {
                BigGiftEffectBase.OgreEffect(OgreEvent.ShowBuffEffect(model))
            }
        )
    }
}
