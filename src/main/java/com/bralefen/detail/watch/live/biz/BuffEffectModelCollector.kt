/*
 * Maps each upstream value, treated as a BuffInfoWrapper, to its effectModel, and emits null when
 * the value itself is null.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.gift.model.GiftEffectModel
import com.bralefen.detail.watch.live.biz.buff.BuffInfoWrapper
import kotlinx.coroutines.flow.FlowCollector

class BuffEffectModelCollector(
    private val downstream: FlowCollector<GiftEffectModel?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A non-null value of any other type throws ClassCastException here instead of being
        // skipped.
        downstream.emit((value as BuffInfoWrapper?)?.effectModel)
    }
}
