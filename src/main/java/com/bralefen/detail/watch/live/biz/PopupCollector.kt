/*
 * Turns popup show and hide events into setting and clearing a per-popup blocked key built by
 * buildH5PopupKey from the event's key.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.refactor.watchmore.event.PopupEvent
import com.bralefen.detail.refactor.watchmore.event.PopupHideEvent
import com.bralefen.detail.refactor.watchmore.event.PopupShowEvent
import kotlinx.coroutines.flow.FlowCollector

internal class PopupCollector(
    private val fragment: LiveBizFragment
) : FlowCollector<PopupEvent> {
    override suspend fun emit(value: PopupEvent) {
        // Any other PopupEvent subtype matches no branch and is ignored.
        when (value) {
            is PopupShowEvent -> fragment.setBlockedKey(fragment.buildH5PopupKey(value.key), true)
            is PopupHideEvent -> fragment.setBlockedKey(fragment.buildH5PopupKey(value.key), false)
        }
    }
}
