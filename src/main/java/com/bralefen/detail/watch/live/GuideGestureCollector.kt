/*
 * Adapts a flow of guide gesture events to the guide coordinator: each emitted event is passed,
 * with the coordinator given at construction, to LiveFeatureGuideGestures.dispatchGesture.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.guide.LiveFeatureGuideCoordinator
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideGestureEvent
import kotlinx.coroutines.flow.FlowCollector

internal class GuideGestureCollector(
    private val coordinator: LiveFeatureGuideCoordinator
) : FlowCollector<LiveFeatureGuideGestureEvent> {
    override suspend fun emit(value: LiveFeatureGuideGestureEvent) {
        LiveFeatureGuideGestures.dispatchGesture(coordinator, value)
    }
}
