/*
 * Exposes an upstream flow filtered down to ChatGift values by wrapping each collector in
 * ChatGiftFilterCollector.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatGiftFilterFlow(private val upstream: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(ChatGiftFilterCollector(collector))
    }
}
