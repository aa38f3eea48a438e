/*
 * Wraps an untyped flow and passes on only LiveFeed values, so nulls and every other type are
 * dropped.
 */
package com.bralefen.detail.watch.live

import com.bralefen.bean.feed.LiveFeed
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LiveFeedFilterFlow(
    private val flow: Flow<Any?>
) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        // Each collect call starts its own new collection of the upstream flow.
        flow.collect { value ->
            if (value is LiveFeed) {
                collector.emit(value)
            }
        }
    }
}
