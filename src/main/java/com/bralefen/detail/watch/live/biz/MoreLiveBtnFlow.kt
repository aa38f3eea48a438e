/*
 * Presents an untyped upstream flow as a Boolean flow, and MoreLiveBtnCollector converts each
 * value.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MoreLiveBtnFlow(
    private val upstream: Flow<Any?>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(MoreLiveBtnCollector(collector))
    }
}
