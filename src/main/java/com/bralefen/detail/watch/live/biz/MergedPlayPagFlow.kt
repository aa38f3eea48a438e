/*
 * Wraps an untyped source flow as a typed flow, subscribing to the source once for each downstream
 * collection.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.h5plugin.bean.PlayPagData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the PlayPagData values of the source flow.
class MergedPlayPagFlow(
    private val source: Flow<*>
) : Flow<PlayPagData> {
    override suspend fun collect(collector: FlowCollector<PlayPagData>) {
        source.collect(object : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {
                // Values of any other type, null included, are dropped silently instead of failing
                // a cast.
                when (value) {
                    is PlayPagData -> collector.emit(value)
                }
            }
        })
    }
}
