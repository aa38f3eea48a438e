/*
 * Describes a video source that accepts raw YUV frames with strides, size, rotation, timestamp and
 * format, or hands out a SurfaceTexture of a requested size, with attach and detach calls.
 */
package com.bralefen.rtc

import android.graphics.SurfaceTexture

interface IRtcVideoSourceEvent {
    fun setVideoTransMode(transMode: Int)
    fun deliverFrame(
        yuvData: ByteArray?, strideY: Int, strideU: Int, strideV: Int,
        strideA: Int, width: Int, height: Int, rotation: Int, ts: Long,
        yuvFormat: Int
    )

    fun getSurfaceTexture(width: Int, height: Int): SurfaceTexture?
    fun updateSize(width: Int, height: Int)
    fun attach()
    fun detach()
}
