/*
 * Wraps a chat flow so that each call to collect gathers the source through a new
 * ChatGroup9Collector filter.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatGroup9Flow(private val source: Flow<BaseChat>) : Flow<BaseChat> {
    override suspend fun collect(collector: FlowCollector<BaseChat>) = source.collect(ChatGroup9Collector(collector))
}
