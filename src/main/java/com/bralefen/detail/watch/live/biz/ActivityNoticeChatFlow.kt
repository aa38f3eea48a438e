/*
 * Keeps only activity notice chats from the upstream flow by wrapping the caller's collector in
 * ActivityNoticeChatCollector each time collection starts.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 只保留活动消息过滤
 */
class ActivityNoticeChatFlow(private val upstream: Flow<BaseChat>) : Flow<BaseChat> {
    override suspend fun collect(collector: FlowCollector<BaseChat>) {
        // The upstream is collected anew on each call, so a cold upstream restarts for every
        // collector.
        upstream.collect(ofType(collector))
    }

    private fun ofType(collector: FlowCollector<BaseChat>): FlowCollector<BaseChat> {
        return ActivityNoticeChatCollector(collector)
    }
}
