/*
 * Filters an upstream chat flow down to chats listed in UPDATE_TOP_LAYOUT_TYPES by wrapping each
 * caller's collector in TopLayoutChatCollector.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 只关心需要更新头布局的[BaseChat]
 */
class TopLayoutChatFlow(private val upstream: Flow<BaseChat>) : Flow<BaseChat> {

    override suspend fun collect(collector: FlowCollector<BaseChat>) {
        // Upstream emissions are filtered one by one as they arrive, and any suspension in the
        // caller's collector also suspends the upstream.
        upstream.collect(ofType(collector))
    }

    private fun ofType(collector: FlowCollector<BaseChat>): FlowCollector<BaseChat> {
        return TopLayoutChatCollector(collector)
    }
}
