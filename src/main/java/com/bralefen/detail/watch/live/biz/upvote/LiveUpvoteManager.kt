/*
 * Fans upvote events out to collectors through a hot shared flow. Both entry points funnel into
 * tryEmit, which never suspends. With no replay, events emitted while nobody is collecting are
 * lost, and once 1000 events are buffered for a slow collector the oldest are dropped.
 */
package com.bralefen.detail.watch.live.biz.upvote

import com.bralefen.bean.event.UpvoteReceiveEvent
import com.bralefen.proom.bean.ProomUpvote
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class LiveUpvoteManager {

    var upvoteLimit: Int = 8

    private val _upvoteEvents = MutableSharedFlow<UpvoteReceiveEvent>(
        replay = 0,
        extraBufferCapacity = 1000,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private fun emitEvent(event: UpvoteReceiveEvent) {
        _upvoteEvents.tryEmit(event)
    }

    val upvoteEvents: SharedFlow<UpvoteReceiveEvent>
        get() = _upvoteEvents

    fun postProomUpvote(upvote: ProomUpvote?) {
        // A null upvote is dropped; otherwise only its addLike count is passed on, with -1 as the
        // event's first argument.
        upvote ?: return
        emitEvent(
            UpvoteReceiveEvent(
                -1,
                upvote.addLike
            )
        )
    }

    fun dispatchUpvoteEvent(upvoteReceiveEvent: UpvoteReceiveEvent) {
        emitEvent(upvoteReceiveEvent)
    }
}
