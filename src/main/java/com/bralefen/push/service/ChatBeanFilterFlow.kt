/*
 * Every collect subscribes to upstream afresh through a new ChatBeanFilterCollector, so the
 * collector receives only chats whose type equals chatType.
 */
package com.bralefen.push.service

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatBeanFilterFlow(
    private val upstream: Flow<BaseChat>,
    private val chatType: Int
) : Flow<BaseChat> {
    override suspend fun collect(collector: FlowCollector<BaseChat>) {
        upstream.collect(ChatBeanFilterCollector(collector, chatType))
    }
}
