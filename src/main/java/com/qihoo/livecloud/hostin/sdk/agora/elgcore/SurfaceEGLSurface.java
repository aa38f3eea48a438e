/*
 * Renders decoded video frames into an Android Surface on its own GL thread. onFrameAvailable
 * keeps only the newest frame as pending and wakes the thread. The thread's loop runs under the
 * mGLThreadManager lock: it creates or recreates the EGL window surface when a Surface is set or
 * replaced, and builds the shader program once. It then takes the pending frame, uploads its I420
 * planes through the YuvUploader, draws them with GlRectDrawer and swaps. init must come first, or
 * setSurface returns -1 and frames are released at once; release blocks until the thread has
 * exited and freed its GL, EGL and uploader resources.
 */
package com.qihoo.livecloud.hostin.sdk.agora.elgcore;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.qihoo.livecloud.hostin.sdk.agora.QHLiveCloudUseAgora;
import com.qihoo.livecloud.hostin.sdk.agora.videorender.YuvUploader;
import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.view.elgcore.BaseGLRender;
import com.qihoo.livecloud.view.elgcore.EglCoreProxy;

import io.agora.base.VideoFrame;
import io.agora.base.internal.video.GlRectDrawer;
import io.agora.base.internal.video.RendererCommon;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SurfaceEGLSurface {
    private static final String TAG = "SurfaceSwap";
    /**
     * The one monitor shared by the caller-facing methods and the GL thread. It guards the pending
     * frame, the write Surface, the render request and the exit handshake, and every wait and
     * notify in this class goes through it.
     */
    private final GLThreadManager mGLThreadManager = new GLThreadManager();
    private GLThread mGLThread;
    private SurfaceTextureListener mListener;
    public static final boolean i420FrameNeedRelease = true;

    /**
     * The frame being drawn. It is moved here from mPendingFrame under the lock, read by the GL
     * thread outside the lock, and released and cleared after each draw.
     */
    private VideoFrame lastI420Frame = null;
    /**
     * At most one frame waits here at a time. onFrameAvailable writes it under the lock and the GL
     * thread takes it under the same lock.
     */
    private VideoFrame mPendingFrame = null;
    private YuvUploader mYuvUploader;
    private QHLiveCloudUseAgora mEngine;

    /**
     * The uploader passes into the GL thread's ownership: it is released and the field nulled in
     * guardedRun's finally block when the thread ends.
     */
    public SurfaceEGLSurface(YuvUploader yuvUploader, QHLiveCloudUseAgora agoraEngine) {
        this.mYuvUploader = yuvUploader;
        this.mEngine = agoraEngine;
    }

    /**
     * Returns -1 and does nothing if a thread already exists or the listener is null, so a second
     * init leaves the first thread running. The render listener is set before start() so the
     * thread sees it when it first builds its program.
     */
    public int init(SurfaceTextureListener listener, SurfaceTextureRenderListener renderListener) {
        HostinLogger.d(TAG, "SurfaceTextureEGLSurface init");
        if (mGLThread != null || listener == null) {
            return -1;
        }
        mListener = listener;
        mGLThread = new GLThread();
        mGLThread.setRenderListener(renderListener);
        mGLThread.start();
        return 0;
    }

    /**
     * False before init and after release, since then no thread exists to ask.
     */
    public boolean isFirstFrameAvailable() {
        if (mGLThread != null) {
            return mGLThread.isFirstFrameAvailable();
        }
        return false;
    }

    /**
     * Keeps the frame as the latest one; the GL thread releases it after drawing, and a frame
     * still pending when the next arrives is released here. Without a GL thread the frame is
     * released at once.
     */
    public void onFrameAvailable(VideoFrame videoFrame) {
        if (mGLThread != null) {
            synchronized (mGLThreadManager) {
                if (mPendingFrame != null) {
                    mPendingFrame.release();
                    if (mEngine != null) {
                        mEngine.autoUpdateRenderReleaseNum(0);
                    }
                }
                mPendingFrame = videoFrame;
                // Requested under the same lock, so the GL thread never takes the request
                // without its frame.
                mGLThread.requestRender();
            }
        } else {
            if (videoFrame != null) {
                videoFrame.release();
                if (mEngine != null) {
                    mEngine.autoUpdateRenderReleaseNum(6);
                }
            }
        }

    }

    /**
     * Blocks until the GL thread has finished. Nulling mGLThread afterwards makes later frames
     * release immediately and setSurface return -1. A new init is then accepted again.
     */
    public void release() {
        if (mGLThread != null) {
            mGLThread.release();
            mGLThread = null;
        }
        mListener = null;
    }

    /**
     * The values are stored without the lock and read only in drawEglSurfaceWithShader, where they
     * feed the default fragment shader's uniforms.
     */
    public void setFilterValues(float brightnessValue, float contrastValue, float saturationValue) {
        if (mGLThread != null) {
            mGLThread.setFilterValues(brightnessValue, contrastValue, saturationValue);
        }
    }

    /**
     * Returns the thread's result, which is 0 in every case, or -1 when there is no thread.
     */
    public int setSurface(Surface surface) {
        if (mGLThread != null) {
            return mGLThread.setSurface(surface);
        }
        return -1;
    }

    /**
     * Stored without the lock. drawEglSurface uses the width and height in place of the EGL
     * surface size only when both are positive.
     */
    public void setSurfaceViewport(int x, int y, int width, int height) {
        if (mGLThread != null) {
            mGLThread.setSurfaceViewport(x, y, width, height);
        }
    }


    /**
     * Serves as the lock object. threadExiting sets mExited and wakes the thread blocked in
     * GLThread.release(); run's finally block calls it however guardedRun ends.
     */
    private class GLThreadManager {
        synchronized void threadExiting(GLThread thread) {
            thread.mExited = true;
            notifyAll();
        }
    }

    /**
     * Owns the EGL context and every GL object, so all GL calls in this class run on this thread.
     */
    private class GLThread extends Thread {
        private static final int RENDER_VERTEX_SHADER = 0;
        private static final int RENDER_FRAGMENT_SHADER = 1;

        private EglCoreProxy mEglCoreProxy;
        private final GlRectDrawer drawer = new GlRectDrawer();
        private final Matrix renderMatrix = new Matrix();
        private Surface mWriteSurface;
        private int mWriteSurfaceX;
        private int mWriteSurfaceY;
        private int mWriteSurfaceWidth;
        private int mWriteSurfaceHeight;
        private boolean mShouldExit;
        private boolean mRequestRender;
        private FloatBuffer mVertexs;
        private FloatBuffer mTexCoords;
        /**
         * Index 0 is the vertex shader and 1 the fragment shader. True means the render listener
         * supplied that shader. The flags decide who deletes the shader and whether drawing goes
         * through the listener's onDraw.
         */
        private boolean[] mRenderFlags = new boolean[2];;
        private float[] mTextureMatrix = new float[16];
        private int mProgram;
        private SurfaceTextureRenderListener mRenderListener;


        /**
         * Set by setSurface only when a non-null Surface is replaced by a different one.
         * createEglSurface clears it once a new EGL surface is current.
         */
        private boolean mNeedRecreateEglSurface = false;
        private boolean mFirstFrameAvailable = false;
        /**
         * Checked before it is incremented, so the first-frame callback fires on the fourth draw:
         * counts 0, 1 and 2 fail the "> 2" test and 3 passes.
         */
        private long mDrawFrameCount = 0;
        private float mBrightnessValue = 0f;
        private float mContrastValue = 1f;
        private float mSaturationValue = 1f;
        private boolean mExited = false;

        /**
         * An opaque handle from EglCoreProxy. Null means nothing can be drawn, and the loop only
         * leaves to draw when it is non-null.
         */
        private Object mEglSurface;

        /**
         * Builds a full-screen quad: four clip-space corners, each paired with the texture
         * coordinate at the same index, e.g. (1,-1) with (1,0). Each buffer holds 8 floats of 4
         * bytes in direct, native-order memory. position(0) rewinds after put so reads start at
         * the first vertex.
         */
        GLThread() {
            mVertexs = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            float[] ares = {
                    1.0f, -1.0f,
                    -1.0f, -1.0f,
                    1.0f, 1.0f,
                    -1.0f, 1.0f
            };
            mVertexs.put(ares);
            mVertexs.position(0);
            mTexCoords = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            float[] cres = {
                    1.0f, 0.0f,
                    0.0f, 0.0f,
                    1.0f, 1.0f,
                    0.0f, 1.0f
            };
            mTexCoords.put(cres);
            mTexCoords.position(0);
        }


        public void setFilterValues(float brightnessValue, float contrastValue, float saturationValue) {
            this.mBrightnessValue = brightnessValue;
            this.mContrastValue = contrastValue;
            this.mSaturationValue = saturationValue;
        }

        public boolean isFirstFrameAvailable() {
            synchronized (mGLThreadManager) {
                return mFirstFrameAvailable;
            }
        }

        /**
         * Passing the same Surface again sets no flag. The first non-null Surface needs no flag
         * either, because the loop creates a surface whenever mEglSurface is null. Passing null
         * wakes the loop so it destroys the EGL surface. Always returns 0.
         */
        public int setSurface(Surface surface) {
            if (surface != null) {
                synchronized (mGLThreadManager) {
                    if (mWriteSurface != surface && mWriteSurface != null) {
                        mNeedRecreateEglSurface = true;
                    }
                    mWriteSurface = surface;
                    mGLThreadManager.notifyAll();
                }
            } else {
                synchronized (mGLThreadManager) {
                    mWriteSurface = null;
                    mGLThreadManager.notifyAll();
                }
            }
            return 0;
        }

        public void setSurfaceViewport(int x, int y, int width, int height) {
            mWriteSurfaceX = x;
            mWriteSurfaceY = y;
            mWriteSurfaceWidth = width;
            mWriteSurfaceHeight = height;
        }

        public int setRenderListener(SurfaceTextureRenderListener listener) {
            synchronized (mGLThreadManager) {
                mRenderListener = listener;
            }
            return 0;
        }

        /**
         * Any existing window surface is detached and released before a new one is made, so at
         * most one is held. A throw from createWindowSurface is logged and leaves mEglSurface
         * null, which returns false. Called from the loop while it holds the lock.
         */
        private boolean createEglSurface() {
            if (mEglCoreProxy == null || mWriteSurface == null) {
                return false;
            }
            if (mEglSurface != null) {
                mEglCoreProxy.makeNothingCurrent();
                mEglCoreProxy.releaseSurface(mEglSurface);
                mEglSurface = null;
            }
            try {
                mEglSurface = mEglCoreProxy.createWindowSurface(mWriteSurface);
            } catch (Throwable t) {
                HostinLogger.d(TAG, "SurfaceTextureEGLSurface mEglCoreProxy.createWindowSurface failed"  );
            }

            if (mEglSurface != null && mEglCoreProxy.isValid(mEglSurface)) {
                mEglCoreProxy.makeCurrent(mEglSurface);
                mNeedRecreateEglSurface = false;
            } else {
                mEglSurface = null;
                return false;
            }
            return true;
        }

        /**
         * A no-op when no surface exists. Runs both when the write Surface is cleared and in
         * guardedRun's finally block.
         */
        private void destroyElgSurface() {
            if (mEglSurface != null) {
                mEglCoreProxy.makeNothingCurrent();
                mEglCoreProxy.releaseSurface(mEglSurface);
                mEglSurface = null;
            }
        }

        /**
         * The write Surface is checked under the lock; the viewport fields are read without it.
         * Drawing needs a linked program, so nothing is drawn or counted while mProgram is 0.
         */
        private void drawEglSurface() {
            synchronized (mGLThreadManager) {
                if (mWriteSurface == null) {
                    return;
                }
            }
            if (mProgram > 0) {
                BaseGLRender.clear(0.0f, 0.0f, 0.0f, 1f);

                int viewWidth;
                int viewHeight;
                if (mWriteSurfaceWidth <= 0 || mWriteSurfaceHeight <= 0) {
                    viewWidth = mEglCoreProxy.getSurfaceWidth(mEglSurface);
                    viewHeight = mEglCoreProxy.getSurfaceHeight(mEglSurface);

                } else {
                    viewWidth = mWriteSurfaceWidth;
                    viewHeight = mWriteSurfaceHeight;
                }
                // Set before uploadYuvDataToTexture so any texture upload it performs reads pixel
                // rows tightly packed, with no padding to a 4-byte boundary.
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
                uploadYuvDataToTexture();
                renderMatrix.reset();
                // The pre-operations compose around the texture centre (0.5, 0.5), so the vertical
                // flip and the frame's rotation pivot on the middle of the image. For example, a
                // rotation of 90 turns the image about its centre rather than about its corner.
                renderMatrix.preTranslate(0.5f, 0.5f);
                renderMatrix.preScale(1f, -1f); // I420-frames are upside down
                renderMatrix.preRotate(lastI420Frame.getRotation());
                renderMatrix.preTranslate(-0.5f, -0.5f);
                try {
                    // The rotated width and height give the drawer the frame's displayed size. A
                    // NullPointerException from the drawer is logged and the frame is skipped, so
                    // the thread keeps running.
                    drawer.drawYuv(mYuvUploader.getYuvTextures(),
                            RendererCommon.convertMatrixFromAndroidGraphicsMatrix(renderMatrix),
                            lastI420Frame.getRotatedWidth(), lastI420Frame.getRotatedHeight(),
                            0, 0, viewWidth, viewHeight);
                } catch (NullPointerException e) {
                    Logger.e(TAG, "skip empty buffer!");
                }

                if (!mFirstFrameAvailable && mDrawFrameCount > 2) {
                    mFirstFrameAvailable = true;
                    mListener.onFirstFrameAvailable();
                }
                mDrawFrameCount++;
            }
        }

        /**
         * With the default shaders, this binds the quad buffers, the texture matrix, the first YUV
         * texture and the three filter uniforms by name, then draws four vertices. If either
         * shader came from the render listener, its onDraw gets the buffers and texture instead.
         * It returns early without a program or textures.
         */
        private void drawEglSurfaceWithShader() {
            if (mProgram <= 0) {
                return;
            }

            int textures[] = mYuvUploader.getYuvTextures();
            if (textures == null) {
                return;
            }
            if (!mRenderFlags[RENDER_VERTEX_SHADER]) {
                BaseGLRender.vertexAttribPointer(mProgram, SurfaceTextureRenderListener.VERTEX_ATTRIBUTE_POSITION, 2, mVertexs);
                BaseGLRender.vertexAttribPointer(mProgram, SurfaceTextureRenderListener.VERTEX_ATTRIBUTE_TEXTURE_COORD, 2, mTexCoords);
                BaseGLRender.uniformMatrix4fv(mProgram, SurfaceTextureRenderListener.VERTEX_UNIFORM_TEXTURE_MATRIX, mTextureMatrix);
            }

            if (!mRenderFlags[RENDER_FRAGMENT_SHADER]) {
                BaseGLRender.bindTexture(0, BaseGLRender.TextureType.TEXTURE_2D, textures[0]);
                BaseGLRender.uniformTexture(mProgram, SurfaceTextureRenderListener.FRAGMENT_UNIFORM_TEXTURE, 0);

                BaseGLRender.uniform1f(mProgram, "brightness", mBrightnessValue);
                BaseGLRender.uniform1f(mProgram, "contrast", mContrastValue);
                BaseGLRender.uniform1f(mProgram, "saturation", mSaturationValue);
            }

            if (mRenderFlags[RENDER_VERTEX_SHADER] || mRenderFlags[RENDER_FRAGMENT_SHADER]) {
                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        mRenderListener.onDraw(mProgram, mVertexs, mTexCoords, mTextureMatrix, GLES20.GL_TEXTURE0, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
                    }
                }
            } else {
                BaseGLRender.drawArrays(false, BaseGLRender.BlendSrcType.BLEND_SRC_ONE, 4);
            }
        }

        /**
         * The inner loop holds the lock and, on each wake, checks for exit, creates or destroys
         * the EGL surface, and takes a render request. It breaks out only to draw, so the draw and
         * swap run without blocking onFrameAvailable. The finally block frees the program, the EGL
         * surface, the uploader and the drawer, and releases the EGL core last.
         */
        private void guardedRun() throws InterruptedException {
            try {
                mEglCoreProxy = new EglCoreProxy(null, 1);
                Object localEglSurface;
                while(true) {
                    synchronized (mGLThreadManager) {
                        while(true) {
                            // A frame still pending at exit is released here so it does not
                            // outlive the thread.
                            if (mShouldExit) {
                                if(SurfaceEGLSurface.this.mPendingFrame != null) {
                                    HostinLogger.i(TAG, " onRenderVideoFrame(), mShouldExit release videoFrame...");
                                    if(mEngine != null) {
                                        mEngine.autoUpdateRenderReleaseNum(1);
                                    }
                                    SurfaceEGLSurface.this.mPendingFrame.release();
                                    SurfaceEGLSurface.this.mPendingFrame = null;
                                }
                                return;
                            }
                            // Creation is retried on every wake while a Surface is set but no EGL
                            // surface exists, for example after a failed attempt.
                            if (this.mWriteSurface != null) {
                                if (this.mEglSurface == null || this.mNeedRecreateEglSurface) {
                                    boolean ret = this.createEglSurface();
                                    if (ret) {
                                        // initGLResource builds the program only while mProgram is
                                        // 0, so a surface recreated for a new window reuses the
                                        // linked program.
                                        this.initGLResource();
                                    }
                                }
                            }

                            if (this.mWriteSurface == null) {
                                this.destroyElgSurface();
                                SurfaceEGLSurface.this.mGLThreadManager.notifyAll();
                            }

                            // A request is taken only when an EGL surface exists; otherwise the
                            // flag and the pending frame stay until one does. Moving the frame out
                            // of mPendingFrame under the lock stops onFrameAvailable from
                            // releasing it mid-draw.
                            if (this.mRequestRender && this.mEglSurface != null) {
                                this.mRequestRender = false;
                                localEglSurface = this.mEglSurface;
                                SurfaceEGLSurface.this.lastI420Frame = SurfaceEGLSurface.this.mPendingFrame;
                                SurfaceEGLSurface.this.mPendingFrame = null;
                                break;
                            }
                            // wait() gives up the lock; requestRender, setSurface and release all
                            // notify it.
                            mGLThreadManager.wait();
                        }
                    }

                    // Binds the surface captured under the lock before drawing outside it.
                    this.mEglCoreProxy.makeCurrent(localEglSurface);
                    drawEglSurface();
                    // Every drawn frame is released right here, so a frame handed to
                    // onFrameAvailable is released exactly once on this path. Each release site
                    // passes its own value to autoUpdateRenderReleaseNum (0 here and for a pending
                    // frame replaced in onFrameAvailable, 1 on exit, 2 on interrupt, 6 with no
                    // thread).
                    SurfaceEGLSurface.this.lastI420Frame.release();
                    SurfaceEGLSurface.this.lastI420Frame = null;

                    if(mEngine != null) {
                        mEngine.autoUpdateRenderReleaseNum(0);
                    }
                    // A non-zero swap result is only logged; the loop goes on to the next frame.
                    if (this.mEglCoreProxy.swap(this.mEglSurface) != 0) {
                        HostinLogger.d(TAG, "SurfaceTextureEGLSurface swap failed"  );
                    }

                    // Called on the GL thread after every swap attempt.
                    if (mListener != null) {
                        mListener.onDrawFrame();
                    }
                }
            } finally {
                releaseGLResource();
                destroyElgSurface();
                if(SurfaceEGLSurface.this.mYuvUploader != null) {
                    SurfaceEGLSurface.this.mYuvUploader.release();
                    SurfaceEGLSurface.this.mYuvUploader = null;
                }
                if (this.drawer != null) {
                    this.drawer.release();
                }

                if (this.mEglCoreProxy != null) {
                    this.mEglCoreProxy.release();
                    this.mEglCoreProxy = null;
                }

            }
        }

        /**
         * Returns false and does nothing without a current EGL context. Otherwise it tells the
         * listener on every call, passing a null SurfaceTexture. A shader id above 0 from the
         * render listener selects the custom shader. Shaders are deleted right after linking; GL
         * keeps attached shaders alive until the program is deleted. Custom shaders go back
         * through onDeleteShader.
         */
        private boolean initGLResource() {
            String vertexShader;
            String fragmentShader;
            int vertexShaderId;
            int fragmentShaderId;
            if (!EglCoreProxy.haveEGLContext()) {
                return false;
            } else {
                if (mListener != null) {
                    mListener.onSurfaceTextureCreated(null);
                }
                if (mProgram == 0) {
                    mProgram = GLES20.glCreateProgram();
                    synchronized (mGLThreadManager) {
                        if (mRenderListener != null) {
                            mRenderListener.onCreateProgram(mProgram);
                        }
                    }
                    vertexShader = SurfaceTextureRenderListener.VERTEX_DEFAULT_SHADER;
                    vertexShaderId = 0;
                    fragmentShaderId = 0;

                    synchronized (mGLThreadManager) {
                        if (mRenderListener != null) {
                            vertexShaderId = mRenderListener.onCreateShader(GLES20.GL_VERTEX_SHADER);
                            fragmentShaderId = mRenderListener.onCreateShader(GLES20.GL_FRAGMENT_SHADER);
                        }
                    }

                    if (vertexShaderId <= 0) {//使用默认
                        vertexShaderId = BaseGLRender.createShader(GLES20.GL_VERTEX_SHADER, vertexShader);
                        mRenderFlags[RENDER_VERTEX_SHADER] = false;
                    } else {//使用自定义
                        mRenderFlags[RENDER_VERTEX_SHADER] = true;
                    }

                    if (fragmentShaderId <= 0) {//使用默认
                        // default fragment shader with brightness, contrast and saturation filters
                        fragmentShader =
                                "#extension GL_OES_EGL_image_external : require\n" +
                                        "precision mediump float;\n" +
                                        "varying vec2 vTextureCoord;\n" +
                                        "uniform samplerExternalOES sTexture;\n" +
                                        "uniform float brightness;\n" +
                                        "uniform float contrast;\n" +
                                        "uniform float saturation;\n" +
                                        "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                                        "void main() {\n" +
                                        "    vec4 textureColor = texture2D(sTexture, vTextureCoord);\n" +
                                        "    vec4 brightnessColor = vec4((textureColor.rgb + vec3(brightness)), textureColor.w);\n" +
                                        "    vec4 contrastColor = vec4(((brightnessColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), brightnessColor.w);\n" +
                                        "    float luminance = dot(contrastColor.rgb, luminanceWeighting);\n" +
                                        "    vec3 greyScaleColor = vec3(luminance);\n" +
                                        "    gl_FragColor = vec4(mix(greyScaleColor, contrastColor.rgb, saturation), contrastColor.w);\n" +
                                        "}\n";
                        // The filter is brightness offset, then contrast around 0.5, then a mix
                        // with the luminance grey. With the field defaults (0, 1, 1), a channel of
                        // 0.3 stays 0.3 + 0 = 0.3, then (0.3 - 0.5) × 1 + 0.5 = 0.3, and mix(grey,
                        // colour, 1) returns the colour unchanged.
                        fragmentShaderId = BaseGLRender.createShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
                        mRenderFlags[RENDER_FRAGMENT_SHADER] = false;
                    } else {//使用自定义
                        mRenderFlags[RENDER_FRAGMENT_SHADER] = true;
                    }

                    GLES20.glAttachShader(mProgram, vertexShaderId);
                    GLES20.glAttachShader(mProgram, fragmentShaderId);
                    GLES20.glLinkProgram(mProgram);
                    if (mRenderFlags[RENDER_VERTEX_SHADER]) {
                        synchronized (mGLThreadManager) {
                            if (mRenderListener != null) {
                                mRenderListener.onDeleteShader(vertexShaderId);
                            }
                        }
                    } else {
                        GLES20.glDeleteShader(vertexShaderId);
                    }

                    if (mRenderFlags[RENDER_FRAGMENT_SHADER]) {
                        synchronized (mGLThreadManager) {
                            if (mRenderListener != null) {
                                mRenderListener.onDeleteShader(fragmentShaderId);
                            }
                        }
                    } else {
                        GLES20.glDeleteShader(fragmentShaderId);
                    }
                }
                // Runs even when the program already exists. A request that arrived before the
                // surface was ready is dropped, and its frame stays pending until the next
                // onFrameAvailable replaces and re-requests it.
                mRequestRender = false;
                return true;

            }
        }

        /**
         * Runs only from guardedRun's finally block on the GL thread. The listener hears
         * onDeleteProgram before the program is deleted, and mProgram returns to 0.
         */
        private void releaseGLResource() {
            mWriteSurface = null;
            if (mProgram != 0) {
                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        mRenderListener.onDeleteProgram(mProgram);
                    }
                }
                BaseGLRender.deleteProgram(mProgram);
                mProgram = 0;
            }
        }

        /**
         * Setting the flag and notifying under the lock means the loop either sees the flag before
         * it waits or is woken from wait().
         */
        private void requestRender() {
            synchronized (mGLThreadManager) {
                mRequestRender = true;
                mGLThreadManager.notifyAll();
            }
        }

        /**
         * Sets the exit flag, wakes the loop and waits until run's finally block reports exit. An
         * interrupt while waiting restores the interrupt status and the wait continues, so release
         * returns only after mExited is true.
         */
        public void release() {
            synchronized (mGLThreadManager) {
                mShouldExit = true;
                mGLThreadManager.notifyAll();
                while (!this.mExited) {
                    try {
                        mGLThreadManager.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        /**
         * Only I420 buffers are uploaded. Any other buffer type leaves the textures as the
         * previous upload set them.
         */
        private void uploadYuvDataToTexture() {
            VideoFrame.Buffer buffer = lastI420Frame.getBuffer();
            if (buffer instanceof VideoFrame.I420Buffer) {
                VideoFrame.I420Buffer i420Buffer = (VideoFrame.I420Buffer) buffer;
                if (mYuvUploader != null) {
                    mYuvUploader.uploadFromBuffer(i420Buffer);
                }
            }
        }

        /**
         * An InterruptedException from the loop's wait releases any pending frame and is logged.
         * threadExiting in finally marks the exit in every case, so release() can return.
         */
        @Override
        public void run() {
            mExited = false;
            try {
                guardedRun();
            } catch (InterruptedException e) {

                if(SurfaceEGLSurface.this.mPendingFrame != null) {
                    SurfaceEGLSurface.this.mPendingFrame.release();
                    SurfaceEGLSurface.this.mPendingFrame = null;
                    if(mEngine != null) {
                        mEngine.autoUpdateRenderReleaseNum(2);
                    }
                }
                e.printStackTrace();
                HostinLogger.e("LiveCloudHostIn", " videoFrame, guardedRun exception: " + e.getMessage());
                HostinLogger.e("LiveCloudHostIn", "guardedRun exception: " + e.getMessage());
            } finally {
                mGLThreadManager.threadExiting(this);
            }
        }

    }

    /**
     * Returning an id of 0 or less from onCreateShader selects the built-in shader for that stage.
     * The default draw path binds attributes and uniforms by the name constants below, so shaders
     * meant for it must use those names.
     */
    public interface SurfaceTextureRenderListener {

        int onCreateShader(int type);

        void onDeleteShader(int shaderId);

        void onCreateProgram(int programId);

        void onDeleteProgram(int programId);

        void onDraw(int programId, FloatBuffer vertexs, FloatBuffer texCoords, float[] texMatrix, int textureIdx, int textureType, int textureId);

        String VERTEX_ATTRIBUTE_POSITION = "aPosition";
        String VERTEX_ATTRIBUTE_TEXTURE_COORD = "aTextureCoord";
        String VERTEX_UNIFORM_TEXTURE_MATRIX = "uTextureMatrix";
        String VERTEX_VARYING_TEXTURE_COORD = "vTextureCoord";

        String VERTEX_DEFAULT_SHADER = "uniform mat4 uTextureMatrix;\n"
                + "attribute vec4 aPosition;\n"
                + "attribute vec4 aTextureCoord;\n"
                + "varying vec2 vTextureCoord;\n"
                + "void main() {\n"
                + "    gl_Position = aPosition;\n"
                + "    vTextureCoord = (uTextureMatrix * aTextureCoord).xy;\n"
                + "}";

        String FRAGMENT_UNIFORM_TEXTURE = "sTexture";
        String FRAGMENT_DEFAULT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "varying vec2 vTextureCoord;\n"
                + "void main() {\n"
                + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                + "}";
    }

    /**
     * The callbacks in this class run on the GL thread. onSurfaceTextureCreated is passed null
     * each time the program setup runs, and onFirstFrameAvailable fires once per GL thread.
     */
    public interface SurfaceTextureListener {

        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);

        void onDrawFrame();

        void onFirstFrameAvailable();
    }


}
