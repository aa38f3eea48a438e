/*
 * Applies RepeatGiftNoticeCollector to an upstream notice flow, so that collectors receive only
 * pos 2 notices not marked as repeat gifts.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatActiveNotice
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 过滤掉重复礼物消息，只保留 pos == 2 的通知
 */
class RepeatGiftNoticeFlow(private val upstream: Flow<ChatActiveNotice>) :
    Flow<ChatActiveNotice> {
    override suspend fun collect(collector: FlowCollector<ChatActiveNotice>) {
        // The wrapper is built per collect call, and each upstream emission is checked once before
        // reaching the caller.
        upstream.collect(ofType(collector))
    }

    private fun ofType(collector: FlowCollector<ChatActiveNotice>): FlowCollector<ChatActiveNotice> {
        return RepeatGiftNoticeCollector(collector)
    }
}
