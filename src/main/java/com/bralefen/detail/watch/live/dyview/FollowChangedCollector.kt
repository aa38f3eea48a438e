/*
 * Passes each follow change event's user id and follow flag to the fragment's applyFollowState.
 */
package com.bralefen.detail.watch.live.dyview

import com.bralefen.detail.watch.live.biz.follow.FollowChangeEvent
import kotlinx.coroutines.flow.FlowCollector

internal class FollowChangedCollector(private val fragment: DyViewFragment) :
    FlowCollector<FollowChangeEvent> {
    override suspend fun emit(value: FollowChangeEvent) {
        fragment.applyFollowState(value.userId, value.follow)

    }
}
