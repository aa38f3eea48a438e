/*
 * Zoom scale, fixed focus and pan offset after one gesture step.
 */
package com.bralefen.detail.watch.live.biz.bottomtouch

data class LiveVideoScaleGestureState(
    val scale: Float,
    val focusX: Float,
    val focusY: Float,
    val panX: Float,
    val panY: Float
)
