/*
 * Collects GameGestureResetTracker.Reset events and calls applyGameGestureReset on the fragment
 * for each one, without reading the event's contents.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.manager.game.GameGestureResetTracker
import kotlinx.coroutines.flow.FlowCollector

internal class LiveBizFragmentOnViewCreated41<T>
constructor(
    private val fragment: LiveBizFragment
) : FlowCollector<GameGestureResetTracker.Reset> {

    override suspend fun emit(value: GameGestureResetTracker.Reset) {
        fragment.applyGameGestureReset()
    }
}
