/*
 * Wraps an Int flow so that each collection passes its values through BaseLineFilterCollector, and
 * only positive values reach downstream.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BaseLineFilterFlow (
    private val flow: Flow<Int>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(BaseLineFilterCollector(collector))
    }
}
