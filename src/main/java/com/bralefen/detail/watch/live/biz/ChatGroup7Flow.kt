/*
 * Wraps a chat flow so that each call to collect gathers the source through a new
 * ChatGroup7Collector filter.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatGroup7Flow(private val source: Flow<BaseChat>) : Flow<BaseChat> {
    override suspend fun collect(collector: FlowCollector<BaseChat>) = source.collect(ChatGroup7Collector(collector))
}
