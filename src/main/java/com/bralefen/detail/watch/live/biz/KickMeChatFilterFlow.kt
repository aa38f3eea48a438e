/*
 * Wraps a flow so that its collectors receive only ChatStatus values, filtered through
 * KickMeChatFilterCollector.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class KickMeChatFilterFlow(
    private val flow: Flow<Any?>
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(KickMeChatFilterCollector(collector))
    }
}
