/*
 * Forwards a value to the wrapped collector only when it is above zero, so 0 and negative values
 * are dropped silently.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.FlowCollector

/**
 * 过滤大于0
 */
class LiveBizFragmentBaseLineFilterCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        if (value > 0) {
            collector.emit(value)
        }
    }

}
