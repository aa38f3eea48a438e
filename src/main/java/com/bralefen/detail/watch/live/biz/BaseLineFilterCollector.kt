/*
 * Forwards an Int to the wrapped collector only when it is positive; zero and negative values are
 * dropped.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.FlowCollector

class BaseLineFilterCollector<T>(
    private val collector: FlowCollector<T>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value > 0) {
            collector.emit(value as T)
        }
    }
}
