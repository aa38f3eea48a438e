package com.bralefen.detail.watch.live.guide

/**
 * Gestures on the live room that the feature guide listens to: a single tap, and a second finger
 * touching down (the start of a pinch).
 */
sealed class LiveFeatureGuideGestureEvent {
    object SingleTap : LiveFeatureGuideGestureEvent()

    object SecondPointerDown : LiveFeatureGuideGestureEvent()
}
