/*
 * One pointer's id and position, copied out of a MotionEvent.
 */
package com.bralefen.detail.watch.live.biz.bottomtouch

data class LiveVideoTouchPoint(
    val id: Int,
    val x: Float,
    val y: Float
)
