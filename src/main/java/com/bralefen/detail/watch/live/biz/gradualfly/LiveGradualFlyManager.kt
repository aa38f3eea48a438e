/*
 * Holds a dance flag and a shared stream of fly events for the fragment to consume. Chat messages
 * are emitted only while the flag is true, but clear events are emitted whatever the flag's value.
 */
package com.bralefen.detail.watch.live.biz.gradualfly

import com.bralefen.bean.chat.ChatMsg
import com.bralefen.detail.watch.live.biz.gradualfly.event.LiveGradualFlyChatEvent
import com.bralefen.detail.watch.live.biz.gradualfly.event.LiveGradualFlyClearEvent
import com.bralefen.detail.watch.live.biz.gradualfly.event.LiveGradualFlyEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class LiveGradualFlyManager {

    private val mutableDanceState = MutableStateFlow(false)

    val danceState: StateFlow<Boolean> = mutableDanceState.asStateFlow()

    /**
     * tryEmit never suspends here. With 1000 extra slots and DROP_OLDEST, a slow collector loses
     * the oldest undelivered events once 1000 are buffered. With no collector, events are
     * discarded because nothing is replayed.
     */
    val eventFlow = MutableSharedFlow<LiveGradualFlyEvent>(
        extraBufferCapacity = 1000,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private fun emit(event: LiveGradualFlyEvent) {
        eventFlow.tryEmit(event)
    }

    fun clearFlies() {
        emit(LiveGradualFlyClearEvent)
    }

    val isDancing: Boolean
        get() = danceState.value

    fun setDancing(isLiveDance: Boolean) {
        mutableDanceState.update { isLiveDance }
    }

    /**
     * Messages that arrive while not dancing are dropped rather than queued, so turning dancing on
     * later does not replay them.
     */
    fun addChatMsg(chatMsg: ChatMsg?) {
        if (chatMsg == null) return
        if (!isDancing) return
        emit(LiveGradualFlyChatEvent(chatMsg))
    }



}
