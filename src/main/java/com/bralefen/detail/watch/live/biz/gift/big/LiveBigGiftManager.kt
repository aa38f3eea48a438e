/*
 * Event bus for big gift animations. postEvent publishes to every current collector of
 * getEventFlow, and events posted while nobody collects are discarded.
 */
package com.bralefen.detail.watch.live.biz.gift.big

import com.bralefen.detail.watch.live.biz.gift.big.event.LiveBigGiftEvent

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * 统一管理 直播间的各个不同的动画
 * 不同的动画需要监听不同的消息展示 拼装
 */
class LiveBigGiftManager {

    /**
     * The 1000-slot buffer with DROP_OLDEST means tryEmit never fails, and a slow collector loses
     * its oldest events.
     */
    private val eventFlow = MutableSharedFlow<LiveBigGiftEvent>(
        extraBufferCapacity = 1000,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun postEvent(event: LiveBigGiftEvent) {
        eventFlow.tryEmit(event)
    }

    fun getEventFlow(): SharedFlow<LiveBigGiftEvent> {
        return eventFlow
    }

}
