/*
 * Routes guide gesture events from a LiveGestureDispatcher to a LiveFeatureGuideCoordinator.
 * collect subscribes to the dispatcher's guide events with a GuideGestureCollector. That collector
 * calls dispatchGesture for each event, which reaches the coordinator's onGesture through the
 * private forwardGesture.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.biz.gesture.LiveGestureDispatcher
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideCoordinator
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideGestureEvent

object LiveFeatureGuideGestures {

    suspend fun dispatchGesture(
        coordinator: LiveFeatureGuideCoordinator,
        event: LiveFeatureGuideGestureEvent
    ) {
        forwardGesture(coordinator, event)
    }

    private suspend fun forwardGesture(
        coordinator: LiveFeatureGuideCoordinator,
        event: LiveFeatureGuideGestureEvent
    ) {
        coordinator.onGesture(event)
    }

    suspend fun collect(
        dispatcher: LiveGestureDispatcher,
        coordinator: LiveFeatureGuideCoordinator
    ) {
        // Suspends until the flow completes or the coroutine is cancelled, and handles events one
        // at a time in the order they are emitted.
        dispatcher.getGuideEvents().collect(GuideGestureCollector(coordinator))
    }
}
