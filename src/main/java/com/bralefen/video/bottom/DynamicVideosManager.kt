package com.bralefen.video.bottom

import com.bralefen.video.bottom.event.DynamicCommentsEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Carries a detail page's events to its comments fragment. */
class DynamicVideosManager {
    private val eventFlow = MutableSharedFlow<DynamicCommentsEvent>(replay = 1, extraBufferCapacity = 8)

    fun post(event: DynamicCommentsEvent) {
        eventFlow.tryEmit(event)
    }

    fun events(): SharedFlow<DynamicCommentsEvent> = eventFlow
}
