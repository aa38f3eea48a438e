/*
 * Wraps a chat flow so that each collection sends every message through a join-gated collector
 * before it reaches the caller.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatJoinedFilter(
    private val flow: Flow<BaseChat>,
    private val model: LiveBizViewModel
) : Flow<BaseChat> {

    override suspend fun collect(collector: FlowCollector<BaseChat>) {
        flow.collect(ChatJoinedFilterCollector(collector, model))
    }
}
