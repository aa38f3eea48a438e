/*
 * Callbacks a host implements to hear drag and scale gestures from the bottom touch fragment; the
 * scale policy is the default unless overridden.
 */
package com.bralefen.detail.watch.live.biz.bottomtouch

interface LiveBottomTouchContainer {
    fun onDragStart()
    fun onDragEnd()
    fun onScaleStateChanged(state: LiveVideoScaleGestureState)
    fun onScaleActiveChanged(active: Boolean)
    fun getScalePolicy(): LiveVideoScalePolicy {
        return LiveVideoScalePolicy.getDefault()
    }

    fun onScaleFinished()
}
