/*
 * Declares three streams for live room gesture consumers: raw touch events, interpreted gesture
 * events such as flings and double taps, and feature-guide signals.
 */
package com.bralefen.detail.watch.live.biz.gesture

interface LiveGestureDispatcher {
    fun getTouchEvents(): kotlinx.coroutines.flow.Flow<android.view.MotionEvent>
    fun getGestureEvents(): kotlinx.coroutines.flow.Flow<com.bralefen.detail.watch.live.biz.gesture.LiveGestureHelper.LiveGestureEvent>
    fun getGuideEvents(): kotlinx.coroutines.flow.Flow<com.bralefen.detail.watch.live.guide.LiveFeatureGuideGestureEvent>
}
