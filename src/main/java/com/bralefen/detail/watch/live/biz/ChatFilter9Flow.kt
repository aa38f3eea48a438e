/*
 * Runs an upstream chat flow through a fresh ChatFilter9Collector on each collect, passing on only
 * the values it accepts.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatFilter9Flow(private val upstream: Flow<BaseChat>) : Flow<BaseChat> {
    override suspend fun collect(collector: FlowCollector<BaseChat>) {
        upstream.collect(ChatFilter9Collector(collector))
    }
}
