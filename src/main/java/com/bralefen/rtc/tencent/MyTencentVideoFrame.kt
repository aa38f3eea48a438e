/*
 * Wraps a TRTC video frame as an IRtcVideoFrame that exposes only the texture ID, EGL context,
 * size, rotation and a frame type. The Y/U/V buffers, strides and transform matrix always report
 * null or zero, and the four retain and release methods have empty bodies.
 */
package com.bralefen.rtc.tencent

import android.graphics.Matrix
import android.opengl.EGLContext
import com.bralefen.rtc.IRtcVideoFrame
import com.bralefen.rtc.RtcVideoFrameType
import com.tencent.trtc.TRTCCloudDef
import java.nio.ByteBuffer

class MyTencentVideoFrame : IRtcVideoFrame {
    private val videoFrame:TRTCCloudDef.TRTCVideoFrame
    constructor(videoFrame: TRTCCloudDef.TRTCVideoFrame) {
        this.videoFrame = videoFrame
    }
    override val dataY: ByteBuffer? get() {
        return null
    }

    override val dataU: ByteBuffer? get() {
        return null
    }

    override val dataV: ByteBuffer? get() {
        return null
    }

    override val strideY: Int get() {
        return 0
    }

    override val strideU: Int get() {
        return 0
    }

    override val strideV: Int get() {
        return 0
    }

    override val transformMatrix: Matrix? get() {
        return null
    }

    /**
     * A frame with no texture yields 0 instead of throwing.
     */
    override val textureID: Int get() {
        if (videoFrame.texture != null) {
            return videoFrame.texture.textureId
        }
        return 0
    }

    /**
     * Returns null when either the texture or its EGL14 context is absent.
     */
    override fun getEGLContext(): EGLContext? {
        if (videoFrame?.texture != null && videoFrame.texture.eglContext14 != null)
        {
            return videoFrame.texture.eglContext14
        }
        return null
    }

    override val width: Int get() {
        return videoFrame.width
    }

    override val height: Int get() {
        return videoFrame.height
    }

    override val rotation: Int get() {
        return videoFrame.rotation
    }

    /**
     * bufferType 3 maps to keyFrame, 1 or 2 map to deltaFrame, and any other value gives 0; for
     * example, bufferType 2 returns deltaFrame.
     */
    override val codecType: Int get() {
        if (videoFrame.bufferType == 3){
            return RtcVideoFrameType.keyFrame
        }else if (videoFrame.bufferType == 1
            || videoFrame.bufferType == 2){
            return RtcVideoFrameType.deltaFrame
        }
        return 0;

    }

    override fun release() {
    }

    override fun retain() {
    }

    override fun i420release() {
    }

    override fun i420retain() {
    }
}
