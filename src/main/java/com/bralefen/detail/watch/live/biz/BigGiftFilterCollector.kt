/*
 * Passes a gift effect downstream only when it is non-null and its enabled flag is true; null and
 * disabled values are dropped.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.redpacket.BigGiftEffectBase
import kotlinx.coroutines.flow.FlowCollector

class BigGiftFilterCollector<T>(private val collector: FlowCollector<T>) : FlowCollector<BigGiftEffectBase?> {
    override suspend fun emit(value: BigGiftEffectBase?) {
        if (value?.enabled == true) {
            collector.emit(value as T)
        }
    }
}
