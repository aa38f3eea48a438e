/*
 * Makes a flow of nullable values non-null by dropping each null and passing every other value
 * through unchanged.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AnyFilterFlow(
    private val upstream: Flow<Any?>
) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        upstream.collect { value ->
            if (value is Any) {
                collector.emit(value)
            }
        }
    }
}
