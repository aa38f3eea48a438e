/*
 * Adapts a VideoFrame to IRtcVideoFrame for AgoraVideoRender. The buffer kind decides every
 * answer: texture buffers supply textureID and transformMatrix, I420 buffers supply the planes and
 * strides, and the other accessors give null or 0. Plane and stride accessors inspect the buffer
 * once through ensureBuffers and cache the typed reference.
 */
package com.bralefen.rtc.agora

import android.graphics.Matrix
import android.opengl.EGLContext
import com.bralefen.rtc.IRtcVideoFrame
import com.bralefen.rtc.RtcVideoFrameType
import io.agora.base.TextureBuffer
import io.agora.base.VideoFrame
import java.nio.ByteBuffer

class MyAgoraVideoFrame(videoFrame: VideoFrame) : IRtcVideoFrame {

    private val frame = videoFrame
    private var i420Buffer: VideoFrame.I420Buffer? = null

    private var textureBuffer: TextureBuffer? = null

    private var converted: Boolean = false

    /**
     * Runs the type check only on the first call; converted stays true afterwards even if the
     * buffer matched neither type.
     */
    private fun ensureBuffers() {
        if (!converted) {
            if (frame.buffer != null) {
                if (frame.buffer is VideoFrame.I420Buffer) {
                    i420Buffer = frame.buffer as VideoFrame.I420Buffer
                } else if (frame.buffer is TextureBuffer) {
                    textureBuffer = frame.buffer as TextureBuffer
                }
            }
            converted = true
        }
    }

    /**
     * Texture buffers report keyFrame and I420 buffers report deltaFrame. AgoraVideoRender uses
     * this value to choose its texture or I420 draw path, and neither path handles 0.
     */
    override val codecType: Int get() {
        return if (frame.buffer is VideoFrame.TextureBuffer) {
            RtcVideoFrameType.keyFrame
        } else if (frame.buffer is VideoFrame.I420Buffer) {
            RtcVideoFrameType.deltaFrame
        } else {
            0
        }
    }

    override val dataU: ByteBuffer? get() {
        ensureBuffers()
        return i420Buffer?.dataU ?: return null
    }

    override val dataV: ByteBuffer? get() {
        ensureBuffers()
        return i420Buffer?.dataV ?: return null
    }

    override val dataY: ByteBuffer? get() {
        ensureBuffers()
        return i420Buffer?.dataY ?: return null
    }

    /**
     * Always null, so the renderer's EGL core is created without a shared context.
     */
    override fun getEGLContext(): EGLContext? {
        return null
    }

    override val height: Int get() {
        return frame.buffer.height
    }

    override val rotation: Int get() {
        return frame.rotation
    }

    override val strideU: Int get() {
        ensureBuffers()
        return i420Buffer?.strideU ?: 0
    }

    override val strideV: Int get() {
        ensureBuffers()
        return i420Buffer?.strideV ?: 0
    }

    override val strideY: Int get() {
        ensureBuffers()
        return i420Buffer?.strideY ?: 0
    }

    override val textureID: Int get() {
        if (frame.buffer != null && frame.buffer is VideoFrame.TextureBuffer) {
            return (frame.buffer as VideoFrame.TextureBuffer).textureId
        }
        return 0
    }

    override val transformMatrix: Matrix? get() {
        if (frame.buffer != null && frame.buffer is VideoFrame.TextureBuffer) {
            return (frame.buffer as VideoFrame.TextureBuffer).transformMatrix
        }
        return null
    }

    override val width: Int get() {
        return frame.buffer.width
    }

    /**
     * i420release and i420retain change only the I420 buffer's count and do nothing for other
     * buffers, while release and retain act on the whole frame.
     */
    override fun i420release() {
        ensureBuffers()
        i420Buffer?.release()
    }

    override fun i420retain() {
        ensureBuffers()
        i420Buffer?.retain()
    }

    override fun release() {
        frame.release()
    }

    override fun retain() {
        frame.retain()
    }
}
