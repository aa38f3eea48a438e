/*
 * Cold filtering view over an upstream chat flow. Each collect wraps the given collector in a new
 * BusinessHJChatFilterCollector, so only chats whose type equals chatType get through.
 */
package com.bralefen.push.service

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BusinessHJChatFilterFlow(
    private val upstream: Flow<BaseChat>,
    private val chatType: Int
) : Flow<BaseChat> {
    override suspend fun collect(collector: FlowCollector<BaseChat>) {
        upstream.collect(BusinessHJChatFilterCollector(collector, chatType))
    }
}
