/*
 * Exposes a ZegoExpressEngine's custom capture surface texture as a video source, where detach
 * drops the engine reference and the other callbacks do nothing.
 */
package com.bralefen.rtc.zego

import android.graphics.SurfaceTexture

import com.bralefen.rtc.IRtcVideoSourceEvent

import im.zego.zegoexpress.ZegoExpressEngine

class ZegoCameraVideoSource(var engine: ZegoExpressEngine?): IRtcVideoSourceEvent {
    override fun getSurfaceTexture(width: Int, height: Int): SurfaceTexture? {
        // The requested width and height are ignored, and this yields null when the engine was
        // null or detach has run.
        return engine?.customVideoCaptureSurfaceTexture
    }

    override fun setVideoTransMode(scaleMode: Int) {

    }

    override fun updateSize(width: Int, height: Int) {
    }

    override fun attach() {

    }

    override fun detach() {
        // Clearing the reference makes every later getSurfaceTexture call return null.
        engine = null
    }

    override fun deliverFrame(
        bytes: ByteArray?,
        width: Int,
        height: Int,
        stride: Int,
        uvStride: Int,
        pixelStride: Int,
        index: Int,
        rotation: Int,
        timestamp: Long,
        type: Int,
    ) {

    }
}
