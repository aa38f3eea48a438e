/*
 * Window and system brightness access used by the brightness controller.
 */
package com.bralefen.detail.watch.live.biz.bottomtouch

interface LiveVideoScaleBrightnessHost {
    fun getWindowBrightness(): Float?

    fun getSystemBrightness(): Float?

    fun setWindowBrightness(brightness: Float)
}
