package com.bralefen.push.service

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The chats of one type from flow, in their order; each collect collects flow anew. (Written from
 * another list with what the live room's join wait needs.)
 */
class ChatTypeFilterFlow(private val flow: Flow<BaseChat>, private val type: Int) : Flow<BaseChat> {
    override suspend fun collect(collector: FlowCollector<BaseChat>) {
        flow.collect { chat ->
            if (chat.type == type) collector.emit(chat)
        }
    }
}
