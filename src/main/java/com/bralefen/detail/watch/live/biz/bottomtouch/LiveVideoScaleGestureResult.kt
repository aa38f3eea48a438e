/*
 * One core step's outcome: whether to consume the event and which callbacks fire.
 */
package com.bralefen.detail.watch.live.biz.bottomtouch

data class LiveVideoScaleGestureResult(
    val consumed: Boolean = false,
    val started: Boolean = false,
    val changedState: LiveVideoScaleGestureState? = null,
    val ended: Boolean = false
)
