/*
 * Integer constants that tag video frames as key frames (1) or delta frames (2).
 */
package com.bralefen.rtc

object RtcVideoFrameType {
    val keyFrame = 1
    val deltaFrame = 2
}
