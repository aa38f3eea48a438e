/*
 * Draws video frames onto an Android Surface from a dedicated HandlerThread, using an EGL context
 * that is created lazily on that thread. Public calls from other threads retain the frame and post
 * a draw task. The companion functions then do all GL work on the render thread, so GL objects,
 * EGL state and the surface fields are touched only there. Texture frames are drawn straight from
 * their GL texture with their own transform. I420 frames are converted to RGBA into one of two
 * pixel unpack buffers and shown one call later. setSurface and release also run as posted tasks,
 * so they take effect in order with the queued draws.
 */
package com.bralefen.rtc.agora

import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.opengl.EGLContext
import android.opengl.GLES20
import android.opengl.GLES30
import android.os.HandlerThread
import android.os.Message
import android.view.Surface
import com.engine.logfile.LogManagerLite
import com.bralefen.base.WeakHandler
import com.bralefen.rtc.IRtcVideoFrame
import com.bralefen.rtc.RtcVideoFrameType
import com.hw.gles.EglCoreProxy
import com.bribenor.BaseFilter.BaseFilter2
import com.bribenor.BaseGLUtils
import com.lorriro.media.SLLibYUV
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicBoolean

class AgoraVideoRender(
    uid: String,
    sn: String?,
    mSurface: Surface?,
    mSurafaceTexture: SurfaceTexture?,
    mWidth: Int,
    mHeight: Int
) : WeakHandler.IHandler {

    companion object {
        private val TAG = AgoraVideoRender::class.simpleName
        /**
         * Takes ownership of one I420 reference retained by renderI420Frame and releases it on
         * every path: early when EGL or the window surface is not ready, or otherwise right after
         * the upload. Setup runs in a fixed order: surface rebind, EGL context, window surface,
         * then filter, pixel buffers and converter, because GL objects can only be created once a
         * context is current.
         */
        private fun drawI420Frame(renderer: AgoraVideoRender, i420Buffer: IRtcVideoFrame) {
            // A pending surface change from updateSurface is applied first. bindWindowSurface does
            // nothing until eglCore exists, so before that point the null check below binds the
            // surface once EGL is created.
            if (renderer.surfaceChanged.get()) {
                renderer.bindWindowSurface()
                renderer.surfaceChanged.set(false)
            }

            if (renderer.eglCore == null) {
                renderer.initEglCore(i420Buffer.getEGLContext())
            }

            if (renderer.windowSurface == null) {
                renderer.bindWindowSurface()
            }

            if (renderer.eglCore == null || renderer.windowSurface == null) {
                i420Buffer.i420release()
                return
            }

            // The first I420 frame always logs because isTextureFrame starts true. After that,
            // only a size change or a switch from the texture path logs and records the new size.
            if (renderer.frameWidth != i420Buffer.width || renderer.frameHeight != i420Buffer.height || renderer.isTextureFrame) {
                LogManagerLite.getInstance().log(
                    "cxy_cloud", "onFrameI420: ${i420Buffer.width},${i420Buffer.height},${i420Buffer.rotation}"
                )
                renderer.frameWidth = i420Buffer.width
                renderer.frameHeight = i420Buffer.height
                renderer.isTextureFrame = false
            }

            if (renderer.i420Filter == null) {
                renderer.i420Filter = BaseFilter2()
                renderer.i420Filter!!.init()
            }

            // Two slots are created once, each with one texture and one unpack buffer. No storage
            // is allocated here, and width 0 marks a slot as never filled.
            if (renderer.pixelBuffers == null) {
                renderer.pixelBuffers = arrayOfNulls(2)
                renderer.pixelBuffers!![0] = PixelBuffer()
                renderer.pixelBuffers!![1] = PixelBuffer()

                for (pixelBuffer in renderer.pixelBuffers!!) {
                    if (pixelBuffer != null) {
                        GLES20.glGenTextures(1, pixelBuffer.textureIds, 0)
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pixelBuffer.textureIds[0])
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
                        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)

                        GLES20.glGenBuffers(1, pixelBuffer.bufferIds, 0)
                    }
                }
            }

            if (renderer.yuvConverter == null) {
                renderer.yuvConverter = SLLibYUV()
                renderer.yuvConverter!!.init()
            }

            // Upload the current frame into one pixel buffer and draw the one filled on the previous frame.
            renderer.pixelBuffers?.get(renderer.bufferIndex)?.let {
                renderer.uploadI420ToPixelBuffer(it, i420Buffer, renderer.frameWidth, renderer.frameHeight)
            }
            i420Buffer.i420release()


            // With bufferIndex 0, the first call uploads into slot 0 and tries to draw slot 1.
            // Slot 1's width is still 0, so copyPixelBufferToTexture returns false and nothing is
            // swapped. bufferIndex then becomes 1, and the next call draws slot 0.
            val textureIndex = 1 - renderer.bufferIndex
            renderer.pixelBuffers?.get(textureIndex)?.let {
                if (renderer.copyPixelBufferToTexture(it)) {
                    GLES20.glClearColor(0f, 0f, 0f, 1.0f)
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                    GLES20.glViewport(
                        0, 0, renderer.surfaceWidth, renderer.surfaceHeight
                    )

                    renderer.i420Filter!!.onDraw(
                        it.textureIds[0],
                        BaseGLUtils.getDefaultPosition(),
                        null,
                        BaseGLUtils.getDefaultTextureCoordinate(),
                        renderer.flipTextureMatrix
                    )
                    renderer.eglCore!!.swap(renderer.windowSurface)
                }
            }
            renderer.bufferIndex = textureIndex
        }

        /**
         * Follows the same setup order as drawI420Frame and likewise releases the reference taken
         * by renderTextureFrame on every path. The frame's own texture is drawn directly with the
         * texture filter, so no pixel buffers or conversion are used. The frame is released after
         * the draw call is issued but before the swap.
         */
        private fun drawTextureFrame(renderer: AgoraVideoRender, frame: IRtcVideoFrame) {
            if (renderer.surfaceChanged.get()) {
                renderer.bindWindowSurface()
                renderer.surfaceChanged.set(false)
            }

            if (renderer.eglCore == null) {
                renderer.initEglCore(frame.getEGLContext())
            }

            if (renderer.windowSurface == null) {
                renderer.bindWindowSurface()
            }

            if (renderer.eglCore == null || renderer.windowSurface == null) {
                frame.release()
                return
            }

            // Same check as the I420 path with the flag inverted, so alternating frame kinds log
            // on every switch.
            if (renderer.frameWidth != frame.width || renderer.frameHeight != frame.height || !renderer.isTextureFrame) {
                LogManagerLite.getInstance().log(
                    "cxy_cloud",
                    "onFrameTexture: ${frame.width}," + "${frame.height},${frame.rotation}"
                )
                renderer.frameWidth = frame.width
                renderer.frameHeight = frame.height
                renderer.isTextureFrame = true
            }

            if (renderer.textureFilter == null) {
                renderer.textureFilter = BaseFilter2(true)
                renderer.textureFilter!!.init()
            }

            GLES20.glClearColor(0f, 0f, 0f, 1.0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            GLES20.glViewport(
                0, 0, renderer.surfaceWidth, renderer.surfaceHeight
            )

            val frameMatrix = frame.transformMatrix
            if (frameMatrix != null) {
                // Convert the 3x3 android Matrix into a 4x4 column-major GL matrix.
                frameMatrix.getValues(renderer.transformValues)
                // Android stores the values row-major. Column 0 of the GL matrix becomes (scaleX,
                // skewY, 0, persp0) and the translation lands in elements 12 and 13, so an
                // identity Matrix yields the 4x4 identity.
                renderer.transformMatrix[0] = renderer.transformValues[Matrix.MSCALE_X]
                renderer.transformMatrix[1] = renderer.transformValues[Matrix.MSKEW_Y]
                renderer.transformMatrix[2] = 0f
                renderer.transformMatrix[3] = renderer.transformValues[Matrix.MPERSP_0]

                renderer.transformMatrix[4] = renderer.transformValues[Matrix.MSKEW_X]
                renderer.transformMatrix[5] = renderer.transformValues[Matrix.MSCALE_Y]
                renderer.transformMatrix[6] = 0f
                renderer.transformMatrix[7] = renderer.transformValues[Matrix.MPERSP_1]

                renderer.transformMatrix[8] = 0f
                renderer.transformMatrix[9] = 0f
                renderer.transformMatrix[10] = 1f
                renderer.transformMatrix[11] = 0f

                renderer.transformMatrix[12] = renderer.transformValues[Matrix.MTRANS_X]
                renderer.transformMatrix[13] = renderer.transformValues[Matrix.MTRANS_Y]
                renderer.transformMatrix[14] = 0f
                renderer.transformMatrix[15] = renderer.transformValues[Matrix.MPERSP_2]
            } else {
                // Without a frame matrix the flip matrix is used, which maps texture y to 1 - y;
                // for example, 0 becomes 1 and 0.25 becomes 0.75.
                renderer.transformMatrix[0] = renderer.flipTextureMatrix[0]
                renderer.transformMatrix[1] = renderer.flipTextureMatrix[1]
                renderer.transformMatrix[2] = renderer.flipTextureMatrix[2]
                renderer.transformMatrix[3] = renderer.flipTextureMatrix[3]

                renderer.transformMatrix[4] = renderer.flipTextureMatrix[4]
                renderer.transformMatrix[5] = renderer.flipTextureMatrix[5]
                renderer.transformMatrix[6] = renderer.flipTextureMatrix[6]
                renderer.transformMatrix[7] = renderer.flipTextureMatrix[7]

                renderer.transformMatrix[8] = renderer.flipTextureMatrix[8]
                renderer.transformMatrix[9] = renderer.flipTextureMatrix[9]
                renderer.transformMatrix[10] = renderer.flipTextureMatrix[10]
                renderer.transformMatrix[11] = renderer.flipTextureMatrix[11]

                renderer.transformMatrix[12] = renderer.flipTextureMatrix[12]
                renderer.transformMatrix[13] = renderer.flipTextureMatrix[13]
                renderer.transformMatrix[14] = renderer.flipTextureMatrix[14]
                renderer.transformMatrix[15] = renderer.flipTextureMatrix[15]
            }

            renderer.textureFilter?.onDraw(
                frame.textureID, BaseGLUtils.getDefaultPosition(), null, BaseGLUtils.getDefaultTextureCoordinate(), renderer.transformMatrix
            )
            frame.release()
            renderer.eglCore!!.swap(renderer.windowSurface)
        }

        /**
         * Runs as the last task posted by release. The converter is released unconditionally.
         * Filters, textures, buffers and the window surface are deleted only while eglCore exists,
         * because those calls need its context. The EGL core goes last, and then the looper is
         * told to quit so the thread ends.
         */
        private fun releaseResources(renderer: AgoraVideoRender, renderThread: HandlerThread?) {
            renderer.yuvConverter?.release()
            renderer.yuvConverter = null

            if (renderer.eglCore != null) {
                renderer.textureFilter?.release()
                renderer.textureFilter = null

                renderer.i420Filter?.release()
                renderer.i420Filter = null

                renderer.pixelBuffers?.let {
                    for (pixelBuffer in it) {
                        if (pixelBuffer != null) {
                            GLES20.glDeleteTextures(1, pixelBuffer.textureIds, 0)
                            GLES20.glDeleteBuffers(1, pixelBuffer.bufferIds, 0)
                        }
                    }
                    renderer.pixelBuffers = null
                }

                renderer.releaseWindowSurface()
                renderer.eglCore!!.release()
                renderer.eglCore = null
            }

            renderThread?.quit()
        }

        /**
         * Runs on the render thread and only records the new surface; the rebind happens at the
         * start of the next draw via surfaceChanged. If the same Surface object is passed again,
         * its new size and SurfaceTexture are not stored.
         */
        private fun updateSurface(
            surface: Surface?, renderer: AgoraVideoRender, surfaceTexture: SurfaceTexture?, surfaceWidth: Int, surfaceHeight: Int
        ) {
            if (surface != renderer.surface) {
                renderer.surface = surface
                renderer.surfaceTexture = surfaceTexture
                renderer.surfaceWidth = surfaceWidth
                renderer.surfaceHeight = surfaceHeight
                renderer.surfaceChanged.set(true)
            }
        }
    }

    private var eglCore: EglCoreProxy? = null
    /**
     * EGL window surface returned by EglCoreProxy for the current Surface; null means the next
     * draw must bind one.
     */
    private var windowSurface: Any? = null

    /**
     * Size of the last drawn frame, used to detect changes for logging; the I420 path also passes
     * it to the upload.
     */
    private var frameWidth = 0
    private var frameHeight = 0

    /**
     * One double-buffer slot. Width and height stay 0 until uploadI420ToPixelBuffer allocates
     * storage, and each id array holds the single name filled by the glGen calls.
     */
    private class PixelBuffer {
        var width = 0
        var height = 0
        val textureIds = IntArray(1)
        val bufferIds = IntArray(1)


    }

    private var pixelBuffers: Array<PixelBuffer?>? = null
    /**
     * Slot that receives the next upload, while the other slot is drawn; it only ever holds 0 or
     * 1.
     */
    private var bufferIndex = 0

    private var yuvConverter: SLLibYUV? = null
    private var textureFilter: BaseFilter2? = null
    private var i420Filter: BaseFilter2? = null

    private val renderUid: String
    private val streamName: String?
    private var surface: Surface?
    private var surfaceTexture: SurfaceTexture?
    private var surfaceWidth: Int
    private var surfaceHeight: Int

    /**
     * Column-major 4x4 that scales y by -1 and translates y by 1. It is used for I420 frames and
     * for texture frames without their own matrix.
     */
    private val flipTextureMatrix =
        floatArrayOf(1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f)
    /**
     * Scratch arrays reused for every texture frame: nine Android Matrix values in, sixteen GL
     * values out.
     */
    private val transformValues = FloatArray(9)
    private val transformMatrix = FloatArray(16)

    /**
     * Kind of the last drawn frame, combined with frameWidth and frameHeight to decide when to
     * log.
     */
    private var isTextureFrame = true

    /**
     * Set once by release and read from any thread to stop new frames and surface updates from
     * being queued.
     */
    private val released = AtomicBoolean(false)

    private var renderThread: HandlerThread? = null
    private var handler: WeakHandler? = null
    /**
     * Set on the render thread by updateSurface and cleared by the draw functions after rebinding.
     */
    private val surfaceChanged = AtomicBoolean(false)

    /**
     * The render thread starts at construction, so each instance owns a running looper until
     * release posts releaseResources.
     */
    init {
        this.renderUid = uid
        this.streamName = sn
        this.surface = mSurface
        this.surfaceTexture = mSurafaceTexture
        this.surfaceWidth = mWidth
        this.surfaceHeight = mHeight

        val thread = HandlerThread("声网渲染")
        renderThread = thread
        thread.start()
        handler = WeakHandler(this, thread.looper)
    }

    /**
     * The shared context comes from the frame, and MyAgoraVideoFrame always returns null here. If
     * construction throws, eglCore stays null and the draw functions drop frames until a later
     * call succeeds.
     */
    private fun initEglCore(eglContext: EGLContext?) {
        if (eglCore != null) {
            return
        }
        try {
            eglCore = EglCoreProxy(eglContext, 1)
            eglCore!!.makeCurrent(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any previous window surface is destroyed first, so a changed Surface never leaves two bound.
     * Does nothing while eglCore or surface is null. Exceptions are printed, so a failed bind
     * leaves windowSurface null and the frame is dropped.
     */
    private fun bindWindowSurface() {
        try {
            if (eglCore != null) {
                releaseWindowSurface()
                if (surface != null) {
                    windowSurface = eglCore!!.createWindowSurface(surface!!)

                    if (windowSurface != null) {
                        eglCore!!.makeCurrent(windowSurface!!)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Requires eglCore to be non-null whenever windowSurface is. The context is detached before
     * the surface is destroyed, then made current again without a surface.
     */
    private fun releaseWindowSurface() {
        if (windowSurface != null) {
            eglCore!!.makeNothingCurrent()
            eglCore!!.releaseSurface(windowSurface)
            eglCore!!.makeCurrent(null)
            windowSurface = null
        }
    }

    private fun postToRenderThread(runnable: Runnable) {
        handler?.post(runnable)
    }

    /**
     * Texture and unpack-buffer storage is reallocated only when the size changes. Each pixel
     * takes four bytes, so 640x480 needs 1,228,800 bytes with a row stride of 2560. The buffer is
     * mapped for writing, filled by the converter and unmapped; if mapping returns null, the slot
     * keeps its old contents.
     */
    private fun uploadI420ToPixelBuffer(consumer: PixelBuffer, i420Buffer: IRtcVideoFrame, width: Int, height: Int) {
        val bytes_required: Int = width * height * 4
        if (consumer.width != width || consumer.height != height) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, consumer.textureIds[0])
            GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
            )
            GLES20.glBindBuffer(GLES30.GL_PIXEL_UNPACK_BUFFER, consumer.bufferIds[0])
            GLES30.glBufferData(GLES30.GL_PIXEL_UNPACK_BUFFER, bytes_required, null, GLES30.GL_STREAM_DRAW)

            consumer.width = width
            consumer.height = height
        } else {
            GLES20.glBindBuffer(GLES30.GL_PIXEL_UNPACK_BUFFER, consumer.bufferIds[0])
        }

        val pixel_buffer: ByteBuffer? = GLES30.glMapBufferRange(
            GLES30.GL_PIXEL_UNPACK_BUFFER, 0, bytes_required,
            GLES30.GL_MAP_WRITE_BIT
        ) as ByteBuffer?
        if (pixel_buffer != null) {
            pixel_buffer.order(ByteOrder.nativeOrder())
            pixel_buffer.position(0);
            yuvConverter!!.I420ToABGR(
                i420Buffer.dataY, i420Buffer.strideY,
                i420Buffer.dataU, i420Buffer.strideU,
                i420Buffer.dataV, i420Buffer.strideV, pixel_buffer, width * 4, width, height
            )
            GLES30.glUnmapBuffer(GLES30.GL_PIXEL_UNPACK_BUFFER)
        }
        // While an unpack buffer is bound, GL treats the data pointers of later texture uploads as
        // offsets into it, so it is unbound here.
        GLES30.glBindBuffer(GLES30.GL_PIXEL_UNPACK_BUFFER, 0)
    }

    /**
     * Returns false for a slot that was never uploaded. With the unpack buffer bound, the null
     * data pointer means offset 0 in that buffer, so the texture is filled from the buffer rather
     * than from client memory.
     */
    private fun copyPixelBufferToTexture(consumer: PixelBuffer): Boolean {
        if (consumer.width <= 0 || consumer.height <= 0) {
            return false
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, consumer.textureIds[0])
        GLES30.glBindBuffer(GLES30.GL_PIXEL_UNPACK_BUFFER, consumer.bufferIds[0])
        GLES20.glTexSubImage2D(
            GLES20.GL_TEXTURE_2D, 0, 0, 0, consumer.width, consumer.height,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
        )
        GLES30.glBindBuffer(GLES30.GL_PIXEL_UNPACK_BUFFER, 0)
        return true
    }

    /**
     * Routes by codecType as set by MyAgoraVideoFrame: keyFrame for texture buffers, deltaFrame
     * for I420 buffers. Frames of any other type are dropped without being retained.
     */
    fun renderFrame(videoFrame: IRtcVideoFrame) {
        if (released.get()) {
            return
        }
        if (videoFrame.codecType == RtcVideoFrameType.keyFrame) {
            renderTextureFrame(videoFrame)
        } else if (videoFrame.codecType == RtcVideoFrameType.deltaFrame) {
            renderI420Frame(videoFrame)
        }
    }

    /**
     * The reference is retained before the released check so that the posted task owns one; if
     * release has already happened, it is given back at once. Being synchronized with release, a
     * frame is either queued before the release task or rejected.
     */
    @Synchronized
    fun renderI420Frame(videoFrame: IRtcVideoFrame) {
        videoFrame.i420retain()

        if (released.get()) {
            videoFrame.i420release()
            return
        }

        postToRenderThread { drawI420Frame(this, videoFrame) }
    }

    @Synchronized
    fun renderTextureFrame(videoFrame: IRtcVideoFrame) {
        videoFrame.retain()

        if (released.get()) {
            videoFrame.release()
            return
        }

        postToRenderThread { drawTextureFrame(this, videoFrame) }
    }

    /**
     * The thread is captured before the fields are cleared so the posted task can quit it. The
     * looper runs posted tasks in order, so frames queued earlier are drawn first. Afterwards
     * handler is null, so later posts are dropped.
     */
    @Synchronized
    fun release() {
        released.set(true)

        val thread = renderThread

        postToRenderThread {
            releaseResources(this, thread)
        }

        renderThread = null
        handler = null
    }

    /**
     * A null surface is ignored, so this method cannot detach the current Surface. The update is
     * posted so that surface fields change only on the render thread, between draws.
     */
    fun setSurface(surface: Surface?, surfaceTexture: SurfaceTexture?, width: Int, height: Int) {
        if (surface == null) {
            return
        }

        if (released.get()) {
            return
        }

        postToRenderThread {
            updateSurface(surface, this, surfaceTexture, width, height)
        }
    }

    /**
     * Only posted runnables are used, so messages are ignored.
     */
    override fun handleMessage(msg: Message?) = Unit
}
