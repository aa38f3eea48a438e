/*
 * Reacts to follow-change events by notifying the fragment's red-packet manager; events whose
 * follow flag is false are dropped.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.follow.FollowChangeEvent
import kotlinx.coroutines.flow.FlowCollector

internal class FollowChangedCollector(
    private val fragment: LiveBizFragment
) : FlowCollector<FollowChangeEvent> {
    override suspend fun emit(value: FollowChangeEvent) {
        if (value.follow) {
            fragment.getRedPacketManager().emitFollowEvent()
        }
    }
}
