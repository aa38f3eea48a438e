/*
 * Restricts an upstream chat flow to supported chats by wrapping the caller's collector in
 * SupportedChatCollector at collection time.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SupportedChatFlow(private val upstream: Flow<BaseChat>) : Flow<BaseChat> {

    override suspend fun collect(collector: FlowCollector<BaseChat>) {
        // Collection is lazy and re-subscribes to upstream on every call, keeping no state between
        // collections.
        upstream.collect(supported(collector))
    }

    private fun supported(collector: FlowCollector<BaseChat>): FlowCollector<BaseChat> {
        return SupportedChatCollector(collector)
    }
}
