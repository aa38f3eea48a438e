/*
 * Wraps an Int flow so each collection routes every value through
 * LiveBizFragmentBaseLineFilterCollector, which drops values that are not positive.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LiveBizFragmentBaseLineFilter(
    private val source: Flow<Int>
) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(LiveBizFragmentBaseLineFilterCollector(collector))
    }
}
