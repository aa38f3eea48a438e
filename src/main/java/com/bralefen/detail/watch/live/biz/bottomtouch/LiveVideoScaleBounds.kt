/*
 * Holds an integer rectangle; it counts as empty when the width or height is zero or negative,
 * e.g. when right equals left.
 */
package com.bralefen.detail.watch.live.biz.bottomtouch

data class LiveVideoScaleBounds(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
) {
    fun getWidth(): Int {
        return right - left
    }

    fun getHeight(): Int {
        return bottom - top
    }

    fun isEmpty(): Boolean {
        return getWidth() <= 0 || getHeight() <= 0
    }
}
