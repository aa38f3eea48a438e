/*
 * Decoded video frames arrive on one or two SurfaceTextures, each bound to an external OES
 * texture, and a private GL thread draws them into a window surface and, when one is set, also
 * into a record surface. When a producer posts a frame, onFrameAvailable forwards it to
 * requestRender, which marks that source ready and wakes the thread blocked in guardedRun. That
 * loop then (re)creates EGL surfaces, latches the frame with updateTexImage and calls
 * drawEglSurface. drawEglSurface passes the frame through drawOneFrame (optional undistortion,
 * quality-effect passes, brightness/contrast/saturation shader, subtitles), then serves snapshot
 * and frame-data readbacks before swapping buffers. All state shared between caller threads and
 * the GL thread is guarded by the GLThreadManager monitor, which also carries every wait/notify.
 * init must run first: the delegating setters do nothing, or return -1, until the thread exists,
 * and release blocks until the thread has freed its GL resources.
 */
package com.qihoo.livecloud.view.elgcore;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import com.qihoo.livecloud.undistort.UnDistortJni;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.effectshader.QHVCEditQualityDrawer;
import com.qihoo.livecloud.view.elgcore.effectshader.QHVCEditQualityEffect;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.subtitle.QHVCSubtitleManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered as the frame-available listener of both input SurfaceTextures, so every new decoded
 * frame from either source ends up in onFrameAvailable and is handed on to the GL thread.
 */
public class SurfaceTextureEGLSurface implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "SurfaceSwap";
    /**
     * The lock and static counter give each instance a distinct index, starting at 1, which is
     * reported back through GLThreadListener callbacks.
     */
    private static final Object gGlIndexLock = new Object();
    private static int gGlIndex = 0;
    /**
     * Shared monitor for the instance: every field read or written by both caller threads and the
     * GL thread is accessed under it, and all wait/notifyAll calls use it.
     */
    private final GLThreadManager mGLThreadManager = new GLThreadManager();
    private int mGlIndex;
    private GLThread mGLThread;
    private SurfaceTextureListener mListener;
    /**
     * When non-null, a second "soft" input texture is created, and guardedRun takes the branch
     * that chooses between the two inputs under the lock.
     */
    private SurfaceTextureListener mListenerForSoft;
    /**
     * Video size, used for the undistort and filter render buffers and for the aspect ratio of
     * frame-data callbacks; undistortion runs only when both values are positive.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mEnableDistort = false;
    private int mDistortType = 0;
    private Map<Integer, Integer> mDistortParam;
    /**
     * Size seen by the previous drawOneFrame call; a difference from mVideoWidth/mVideoHeight
     * forces the render buffers and the undistort handle to be rebuilt.
     */
    private int mLastVideoWidth;
    private int mLastVideoHeight;
    private QHVCSubtitleManager mSubtitleManager;
    /**
     * Count of frames still to drop; drawEglSurface decrements it on each frame and draws only
     * once it is 0.
     */
    private int mDelayRefreshCnt = 0;

    private GLThreadListener mGlThreadListener;
    private IQHVCPlayerAdvanced.DataCallBackListener mDataCallBackListener;
    /**
     * Requested output size and format for the frame-data callback; a width or height of 0 means
     * "use the video size as is".
     */
    private int mExpectWidth;
    private int mExpectHeight;
    private int mExpectType;

    /**
     * The increment and the copy happen together under the lock, so instances built concurrently
     * cannot share an index.
     */
    public SurfaceTextureEGLSurface() {
        synchronized (gGlIndexLock) {
            gGlIndex++;
            mGlIndex = gGlIndex;
        }
    }

    public void enableUndistort(boolean enableUndistort) {
        this.mEnableDistort = enableUndistort;
    }

    public GLThreadManager getGLThreadManager() {
        return mGLThreadManager;
    }

    public int init(SurfaceTextureListener listener, SurfaceTextureRenderListener renderListener) {
        return init(listener, renderListener, null);
    }

    public boolean isFirstFrameAvailable() {
        if (mGLThread != null) {
            return mGLThread.isFirstFrameAvailable();
        }
        return false;
    }

    /**
     * Setting 3 makes drawEglSurface drop the next two frames: frame 1 takes the count to 2 and
     * returns, frame 2 takes it to 1 and returns, frame 3 reaches 0 and is drawn. The textures are
     * still latched for the dropped frames.
     */
    public void notifyMediaCodecFlush() {
        synchronized (mGLThreadManager) {
            mDelayRefreshCnt = 3;
        }
    }

    /**
     * Runs on the handler thread set up in initGLResource, or on the default looper for the soft
     * texture when no handler thread exists; frames arriving after release are ignored because
     * mGLThread is then null.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mGLThread != null) {
            mGLThread.requestRender(surfaceTexture);
        }
    }

    /**
     * mGLThread.release blocks until the GL thread has run its cleanup, so the listeners cleared
     * below are still available for the onSurfaceTextureDestroyed calls made during that cleanup.
     * A second call does nothing.
     */
    public void release() {
        if (mGLThread != null) {
            mGLThread.release();
            mGLThread = null;
        }

        mListener = null;
        mListenerForSoft = null;
    }

    public void setFilterValues(float brightness, float contrast, float saturation) {
        if (mGLThread != null) {
            mGLThread.setFilterValues(brightness, contrast, saturation);
        }
    }

    /**
     * The values are read on the GL thread by drawEglSurfaceFrame on every drawn frame while the
     * listener is non-null; releaseGLResource clears the listener again.
     */
    public void setOnDataCallBackListener(final IQHVCPlayerAdvanced.DataCallBackListener dataCallBackListener, int resultWidth, int resultHeight, int type, int sampleRate) {
        mDataCallBackListener = dataCallBackListener;
        mExpectWidth = resultWidth;
        mExpectHeight = resultHeight;
        mExpectType = type;
    }

    public void setQualityFilters(
            ConcurrentHashMap<Integer, QHVCEditQualityEffect> effects) {
        if (mGLThread != null) {
            mGLThread.setQualityFilters(effects);
        }
    }

    /**
     * Returns -1 before init or after release; otherwise the result of GLThread.setRecordSurface,
     * which is always 0.
     */
    public int setRecordSurface(SurfaceTexture surfaceTexture) {
        if (mGLThread != null) {
            return mGLThread.setRecordSurface(surfaceTexture);
        }
        return -1;
    }

    /**
     * The manager draws on top of every frame in drawOneFrame and has its GL objects freed in
     * releaseGLResource.
     */
    public int setSubtitleManager(QHVCSubtitleManager subtitleManager) {
        mSubtitleManager = subtitleManager;
        return 0;
    }

    /**
     * Returns -1 when the GL thread is not running; otherwise 0, after handing the window texture
     * to the thread.
     */
    public int setSurface(SurfaceTexture surfaceTexture) {
        if (mGLThread != null) {
            return mGLThread.setSurface(surfaceTexture);
        }
        return -1;
    }

    public void setSurfaceViewport(int surfaceX, int surfaceY, int surfaceWidth, int surfaceHeight) {
        if (mGLThread != null) {
            mGLThread.setSurfaceViewport(surfaceX, surfaceY, surfaceWidth, surfaceHeight);
        }
    }

    /**
     * A new type makes drawOneFrame destroy and recreate the undistort handle; every entry in
     * param is pushed to the native side again on each frame.
     */
    public void setUndistorType(int type, Map<Integer, Integer> param) {
        mDistortType = type;
        mDistortParam = param;
    }

    public void setVideoWxH(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    /**
     * The request is served once, on the next frame drawn to the window surface.
     */
    public void snapshot(SurfaceTextureSnapshotListener listener) {
        if (mGLThread != null) {
            mGLThread.snapshot(listener);
        }
    }

    public int init(SurfaceTextureListener listener,
                    SurfaceTextureRenderListener renderListener,
                    SurfaceTextureListener listenerForSoft) {
        return init(listener, renderListener, listenerForSoft, null);
    }

    /**
     * Only the first call with a non-null listener starts the thread; later calls, or a null
     * listener, return -1 and change nothing. The soft-input mode is fixed here by whether
     * listenerForSoft is null. The render listener is installed before start so initGLResource
     * sees it when it builds the program. mGlThreadListener is assigned after start, so callbacks
     * made before that assignment completes are skipped.
     */
    public int init(SurfaceTextureListener listener,
                    SurfaceTextureRenderListener renderListener,
                    SurfaceTextureListener listenerForSoft, GLThreadListener glThreadListener) {
        PlayerLogger.d(TAG, "SurfaceTextureEGLSurface init");
        if (mGLThread == null && listener != null) {
            mListener = listener;
            mListenerForSoft = listenerForSoft;

            mGLThread = new GLThread(mListenerForSoft != null);
            mGLThread.setRenderListener(renderListener);
            mGLThread.start();

            mGlThreadListener = glThreadListener;

            return 0;
        }
        return -1;
    }

    /**
     * Both callbacks run on the GL thread and receive mGlIndex; onDrawEglSurface gets the viewport
     * size used for the frame just drawn.
     */
    public interface GLThreadListener {
        void onDrawEglSurface(int gl_index, int width, int height);

        void onReleaseGLResource(int gl_index);
    }

    /**
     * Callbacks run on the GL thread: onSurfaceTextureCreated hands the producer the
     * SurfaceTexture to render into, onSurfaceTextureDestroyed comes just before that texture is
     * released.
     */
    public interface SurfaceTextureListener {

        void onFirstFrameAvailable();

        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);
    }

    /**
     * Lets a caller replace either default shader: a positive id from onCreateShader switches off
     * the built-in attribute/uniform setup for that stage, and drawing is then done through onDraw
     * instead of the built-in draw call.
     */
    public interface SurfaceTextureRenderListener {

        String VERTEX_ATTRIBUTE_POSITION = "aPosition";
        String VERTEX_ATTRIBUTE_TEXTURE_COORD = "aTextureCoord";
        String VERTEX_UNIFORM_TEXTURE_MATRIX = "uTextureMatrix";
        String VERTEX_VARYING_TEXTURE_COORD = "vTextureCoord";
        /**
         * Passes the quad corner through and maps the texture coordinate through the
         * SurfaceTexture transform, so the sampled image is correctly oriented and cropped.
         */
        String VERTEX_DEFAULT_SHADER = "uniform mat4 uTextureMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "    gl_Position = aPosition;\n" +
                "    vTextureCoord = (uTextureMatrix * aTextureCoord).xy;\n" +
                "}";
        String FRAGMENT_UNIFORM_TEXTURE = "sTexture";
        /**
         * Samples the external OES texture straight through with no colour adjustment.
         */
        String FRAGMENT_DEFAULT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}";

        void onCreateProgram(int program);

        int onCreateShader(int type);

        void onDeleteProgram(int program);

        void onDeleteShader(int shader);

        /**
         * Receives the program, the quad buffers, the current transform, the texture unit, the OES
         * target and the input texture id; it is called under the shared monitor.
         */
        void onDraw(int program, FloatBuffer vertexs, FloatBuffer texCoords,
                    float[] texMatrix, int activeTexture, int texTarget, int texId);
    }

    /**
     * onSuccess is called from a worker thread; onError may come from that worker or directly from
     * the GL thread when the viewport is empty.
     */
    public interface SurfaceTextureSnapshotListener {

        void onError(int errorNo, String errorMsg);

        void onSuccess(Bitmap bitmap);
    }

    /**
     * Its constructor is private, so only this outer class creates one; threadExiting sets the
     * exit flag under the monitor and wakes GLThread.release.
     */
    public class GLThreadManager {
        private GLThreadManager() {
        }

        synchronized void threadExiting(GLThread thread) {
            thread.mExited = true;
            notifyAll();
        }
    }

    /**
     * Owns the EGL core and all GL objects; every GL call happens on this thread between
     * guardedRun's setup and its finally block.
     */
    private class GLThread extends Thread {

        private static final int RENDER_VERTEX_SHADER = 0;
        private static final int RENDER_FRAGMENT_SHADER = 1;
        /**
         * Fixed at construction: when true, initGLResource also creates the soft input texture and
         * SurfaceTexture.
         */
        private final boolean mHasSoftSurface;
        private SurfaceTextureRenderListener mRenderListener;
        private SurfaceTextureSnapshotListener mSnapshotListener;
        /**
         * The read textures receive decoded frames, the write texture is the display target, and
         * the record texture is an optional second output.
         */
        private SurfaceTexture mReadSurfaceTexture;
        private SurfaceTexture mReadSurfaceTextureForSoft;
        private SurfaceTexture mWriteSurfaceTexture;
        private SurfaceTexture mRecordSurfaceTexture;
        private FloatBuffer mVertexs;
        private FloatBuffer mTexCoords;
        /**
         * Opaque EGL surface handles, used only through mEglCoreProxy.
         */
        private Object mEglSurface;
        private Object mEglRecordSurface;
        private boolean mNeedRecreateEglRecordSurface = false;
        private EglCoreProxy mEglCoreProxy;
        private int[] mTextures;
        private int[] mTexturesForSoft;
        private int mProgram;
        private boolean mShouldExit;
        /**
         * Index 0 covers the vertex stage and index 1 the fragment stage; true means the render
         * listener supplied that shader and takes over its setup and the draw.
         */
        private boolean[] mRenderFlags = new boolean[2];
        private boolean mRequestRender;
        private float[] mTextureMatrix = new float[16];
        /**
         * Viewport inside the window surface; a width or height of 0 or less means the whole EGL
         * surface is used.
         */
        private int mWriteSurfaceX;
        private int mWriteSurfaceY;
        private int mWriteSurfaceWidth;
        private int mWriteSurfaceHeight;
        private boolean mNeedRecreateEglSurface = false;
        private boolean mFirstFrameAvailable = false;
        /**
         * Frames drawn to the window surface; it decides when onFirstFrameAvailable fires.
         */
        private long mDrawFrameCount = 0;
        /**
         * Neutral defaults: brightness 0 adds nothing, while contrast 1 and saturation 1 leave
         * colours unchanged in the built-in fragment shader.
         */
        private float mBrightnessValue = 0;
        private float mContrastValue = 1;
        private float mSaturationValue = 1;
        private ConcurrentHashMap<Integer, QHVCEditQualityEffect> qualityFilters;
        private BaseShader mBaseShader;
        private RenderBuffer mRenderBuffer; //解畸变或者滤镜的渲染层
        private RenderBuffer mFilterFrameBuffer; //滤镜的渲染层
        private RenderBuffer mFilterFrameBuffer2; //滤镜的渲染层2
        /**
         * 0 means no native undistort instance exists.
         */
        private long mDistortHandle;//解畸变的句柄
        private int mLastDistortType = -1;
        /**
         * Looper thread on which the SurfaceTextures post frame-available callbacks; it is quit in
         * releaseGLResource.
         */
        private HandlerThread mOnFrameAvailableHandlerThread;
        /**
         * Set by requestRender and cleared by guardedRun when it takes a render request, so each
         * flag says which input has a new frame to latch.
         */
        private boolean mReadSurfaceTextureAvilable = false;
        private boolean mReadSurfaceTextureForSoftAvilable = false;
        /**
         * Starts true and is cleared when run begins, so release only waits once the thread is
         * running; threadExiting sets it back.
         */
        private boolean mExited = true;

        /**
         * @param hasSoftSurface 是否使用软解码绘制
         */
        GLThread(boolean hasSoftSurface) {
            // Direct buffer in native byte order, as GL needs; 4 vertices × 2 floats × 4 bytes =
            // 32 bytes.
            mVertexs = ByteBuffer.allocateDirect(4 * 2 * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            // Full-screen quad in triangle-strip order: bottom-right, bottom-left, top-right,
            // top-left.
            float[] vertexData = new float[]{
                    1.f, -1.f,
                    -1.f, -1.f,
                    1.f, 1.f,
                    -1.f, 1.f
            };
            mVertexs.put(vertexData);
            // Rewinds after put, so GL reads from the first vertex rather than past the end.
            mVertexs.position(0);

            mTexCoords = ByteBuffer.allocateDirect(4 * 2 * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            // Texture coordinates that match the vertex order one for one, covering the whole
            // texture.
            float[] textureData = new float[]{
                    1.f, 0.f,
                    0.f, 0.f,
                    1.f, 1.f,
                    0.f, 1.f
            };
            mTexCoords.put(textureData);
            mTexCoords.position(0);

            mHasSoftSurface = hasSoftSurface;
        }

        /**
         * Any previous surface is first made non-current and released. After a successful create
         * the new surface is made current, so initGLResource can run on it, and the recreate flag
         * is cleared. On failure the flag stays set and mEglSurface is null, so the next pass of
         * the wait loop tries again.
         */
        private boolean createEglSurface() {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface createEglSurface");
            if (mEglCoreProxy != null && mWriteSurfaceTexture != null) {
                if (mEglSurface != null) {
                    PlayerLogger.d(TAG, "SurfaceTextureEGLSurface createEglSurface recreate");
                    mEglCoreProxy.makeNothingCurrent();
                    mEglCoreProxy.releaseSurface(mEglSurface);
                    mEglSurface = null;
                }
                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface mEglCoreProxy.createWindowSurface= " + mWriteSurfaceTexture);
                try {
                    mEglSurface = mEglCoreProxy.createWindowSurface(mWriteSurfaceTexture);
                } catch (Throwable e) {
                    PlayerLogger.d(TAG, "SurfaceTextureEGLSurface mEglCoreProxy.createWindowSurface failed " + e.toString());
                }
                if (mEglSurface != null && mEglCoreProxy.isValid(mEglSurface)) {
                    mEglCoreProxy.makeCurrent(mEglSurface);
                    mNeedRecreateEglSurface = false;
                    return true;
                }
                mEglSurface = null;
            }
            return false;
        }

        /**
         * Unlike createEglSurface, this does not make the new surface current; guardedRun does
         * that right before drawing the record frame.
         */
        private boolean createRecordEglSurface() {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface createRecordEglSurface");
            if (mEglCoreProxy != null && mRecordSurfaceTexture != null) {
                if (mEglRecordSurface != null) {
                    PlayerLogger.d(TAG, "SurfaceTextureEGLSurface createRecordEglSurface recreate");
                    mEglCoreProxy.makeNothingCurrent();
                    mEglCoreProxy.releaseSurface(mEglRecordSurface);
                    mEglRecordSurface = null;
                }
                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface mEglCoreProxy.createRecordEglSurface= " + mRecordSurfaceTexture);
                try {
                    mEglRecordSurface = mEglCoreProxy.createWindowSurface(mRecordSurfaceTexture);
                } catch (Throwable e) {
                    PlayerLogger.d(TAG, "SurfaceTextureEGLSurface createRecordEglSurface mEglCoreProxy.createWindowSurface failed");
                }
                if (mEglRecordSurface != null && mEglCoreProxy.isValid(mEglRecordSurface)) {
                    return true;
                }
                mEglRecordSurface = null;
            }
            return false;
        }

        private void destroyElgRecordSurface() {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface destroyElgRecordSurface");
            if (mEglRecordSurface != null) {
                mEglCoreProxy.makeNothingCurrent();
                mEglCoreProxy.releaseSurface(mEglRecordSurface);
                mEglRecordSurface = null;
            }
        }

        private void destroyElgSurface() {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface destroyElgSurface");
            if (mEglSurface != null) {
                mEglCoreProxy.makeNothingCurrent();
                mEglCoreProxy.releaseSurface(mEglSurface);
                mEglSurface = null;
            }
        }

        /**
         * Draws over the whole record surface and stamps the frame with System.nanoTime, in
         * nanoseconds, as the presentation time.
         */
        private void drawEglRecordSurface(int textureId) {
            if (mProgram <= 0) {
                return;
            }

            int surfaceX = 0;
            int surfaceY = 0;
            int surfaceWidth = mEglCoreProxy.getSurfaceWidth(mEglRecordSurface);
            int surfaceHeight = mEglCoreProxy.getSurfaceHeight(mEglRecordSurface);
            drawOneFrame(surfaceX, surfaceY, surfaceWidth, surfaceHeight, textureId);
            // Nanoseconds
            mEglCoreProxy.setPresentationTime(mEglRecordSurface, System.nanoTime());
        }

        /**
         * The input is matched by identity, so only the two textures owned by this thread are
         * drawn; any other SurfaceTexture is ignored. The listener chosen is the one that later
         * gets onFirstFrameAvailable.
         */
        private void drawEglSurface(SurfaceTexture sourceTexture) {

            if (sourceTexture == null) {
                return;
            }

            synchronized (mGLThreadManager) {
                if (mWriteSurfaceTexture == null) {
                    return;
                }
            }

            if (mProgram <= 0) {
                return;
            }

            int inTexture;
            SurfaceTextureListener listener;
            if (sourceTexture == mReadSurfaceTexture) {
                inTexture = mTextures[0];
                listener = mListener;
            } else if (sourceTexture == mReadSurfaceTextureForSoft) {
                inTexture = mTexturesForSoft[0];
                listener = mListenerForSoft;
            } else {
                return;
            }

            // Fetched before the delay check, so mTextureMatrix stays current even for dropped
            // frames; the record pass reuses it.
            sourceTexture.getTransformMatrix(mTextureMatrix);


            // The counter never goes below 0, so in normal operation it stays 0 and every frame
            // passes.
            synchronized (mGLThreadManager) {
                mDelayRefreshCnt--;
                mDelayRefreshCnt = mDelayRefreshCnt < 0 ? 0 : mDelayRefreshCnt;
                if (mDelayRefreshCnt != 0) {
                    return;
                }
            }

            int surfaceX = mWriteSurfaceX;
            int surfaceY = mWriteSurfaceY;
            int surfaceWidth = mWriteSurfaceWidth;
            int surfaceHeight = mWriteSurfaceHeight;
            // Example: a viewport of 0×0 falls back to the full EGL surface size at origin 0,0.
            if (surfaceWidth <= 0 || surfaceHeight <= 0) {
                surfaceX = 0;
                surfaceY = 0;
                surfaceWidth = mEglCoreProxy.getSurfaceWidth(mEglSurface);
                surfaceHeight = mEglCoreProxy.getSurfaceHeight(mEglSurface);
            }

            // The readbacks run after drawing and before guardedRun swaps, so glReadPixels sees
            // the frame just drawn into the back buffer.
            drawOneFrame(surfaceX, surfaceY, surfaceWidth, surfaceHeight, inTexture);
            drawEglSurfaceBitmap(surfaceX, surfaceY, surfaceWidth, surfaceHeight, mTextureMatrix);
            if (mDataCallBackListener != null) {
                drawEglSurfaceFrame(surfaceX, surfaceY, surfaceWidth, surfaceHeight, mTextureMatrix);
            }

            // The check comes before the increment, so the callback fires on the fourth drawn
            // frame: counts 0, 1 and 2 fail the test and count 3 passes.
            if (!mFirstFrameAvailable && mDrawFrameCount > 2) {
                mFirstFrameAvailable = true;
                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface drawEglSurface width = " + mWriteSurfaceWidth + " height = " + mWriteSurfaceHeight);
                if (listener != null) {
                    listener.onFirstFrameAvailable();
                }
            }
            mDrawFrameCount++;

            if (mGlThreadListener != null) {
                mGlThreadListener.onDrawEglSurface(mGlIndex, surfaceWidth, surfaceHeight);
            }

        }

        /**
         * The pending listener is taken and cleared under the lock, so each snapshot request is
         * served once. The pixels must be read here on the GL thread where the context is current;
         * conversion to a Bitmap is moved to a new thread so rendering is not held up.
         */
        private void drawEglSurfaceBitmap(final int x, final int y, final int width, final int height, final float[] textureMatrix) {
            SurfaceTextureSnapshotListener listener = null;
            synchronized (mGLThreadManager) {
                listener = mSnapshotListener;
                mSnapshotListener = null;
            }

            if (listener == null) {
                return;
            }

            PlayerLogger.i(TAG, x + ", y=" + y + ", width=" + width + ", height=" + height);
            if (width > 0 && height > 0) {
                final SurfaceTextureSnapshotListener finalListener = listener;
                long begin = System.currentTimeMillis();
                // One int per pixel, because glReadPixels writes 4 bytes (R, G, B, A) for each
                // pixel.
                final IntBuffer PixelBuffer = IntBuffer.allocate(width * height);
                PixelBuffer.position(0);
                GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, PixelBuffer);
                PlayerLogger.i(TAG, "snapshot getReadPixels time=" + (System.currentTimeMillis() - begin));
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            long begin = System.currentTimeMillis();
                            int pixelsBuffer[] = new int[width * height];
                            PixelBuffer.position(0);
                            PixelBuffer.get(pixelsBuffer);
                            int pixel = 0;
                            // On a little-endian device the bytes R,G,B,A read as the int
                            // 0xAABBGGRR; swapping the low and third bytes gives 0xAARRGGBB as
                            // createBitmap expects. Example: R=0x10, G=0x20, B=0x30, A=0xFF reads
                            // as 0xFF302010 and becomes 0xFF102030.
                            for (int i = 0; i < pixelsBuffer.length; i++) {
                                pixel = pixelsBuffer[i];
                                pixelsBuffer[i] = ((pixel & 0xff00ff00) |
                                        ((pixel & 0x000000ff) << 16) | ((pixel & 0x00ff0000) >> 16));
                            }
                            Bitmap bitmap = Bitmap.createBitmap(pixelsBuffer, width, height, Bitmap.Config.ARGB_8888);
                            // Takes the upper-left 3×3 of the column-major 4×4 transform and fills
                            // the row-major android Matrix with it, which is its transpose. For a
                            // pure Y flip that block is diag(1,-1,1), which turns glReadPixels'
                            // bottom-up rows upright; createBitmap shifts the mirrored image back
                            // to the origin, so the dropped translation is not needed.
                            float mVals[] = {textureMatrix[0], textureMatrix[1], textureMatrix[2],
                                    textureMatrix[4], textureMatrix[5], textureMatrix[6],
                                    textureMatrix[8], textureMatrix[9], textureMatrix[10],};
                            Matrix matrix = new Matrix();
                            matrix.setValues(mVals);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                            PlayerLogger.i(TAG, "snapshot bitmap=" + bitmap + ", time=" + (System.currentTimeMillis() - begin));
                            if (bitmap != null) {
                                finalListener.onSuccess(bitmap);
                            } else {
                                finalListener.onError(-1, null);
                            }
                        } catch (Throwable e) {
                            finalListener.onError(-1, e.getMessage());
                        }
                    }
                }).start();
            } else {
                // An empty viewport is reported at once, on the GL thread.
                listener.onError(-1, null);
            }
        }

        /**
         * Same readback and red/blue swap as the snapshot path, but synchronous on the GL thread
         * and run on every drawn frame, followed by scaling and an optional YUV conversion.
         */
        private void drawEglSurfaceFrame(int x, int y, int width, int height, float[] mMatrix) {
            PlayerLogger.d(TAG, "drawEglSurfaceFrame x=" + x + ", y=" + y + ", width=" + width + ", height=" + height);
            if (width > 0 && height > 0) {
                IntBuffer intBuffer = IntBuffer.allocate(width * height);
                intBuffer.position(0);
                GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);

                int[] data = new int[width * height];
                intBuffer.get(data);

                int pixel = 0;
                for (int i = 0; i < data.length; i++) {
                    pixel = data[i];
                    data[i] = ((pixel & 0xff00ff00) |
                            ((pixel & 0x000000ff) << 16) | ((pixel & 0x00ff0000) >> 16));
                }

                float mVals[] = {mMatrix[0], mMatrix[1], mMatrix[2],
                        mMatrix[4], mMatrix[5], mMatrix[6],
                        mMatrix[8], mMatrix[9], mMatrix[10],};

                Matrix matrix = new Matrix();
                matrix.setValues(mVals);
                Bitmap bitmap = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

                // When both expected sizes are set, the video aspect is fitted inside them.
                // Example: expected 640×640, video 1280×720 gives a ratio of about 1.778; since
                // 1.0 is not greater, the height becomes 640/1.778 = 360, so 640×360. For a
                // 720×1280 video the ratio is 0.5625, the width becomes 360, so 360×640.
                int dstWidth = mExpectWidth;
                int dstHeight = mExpectHeight;
                if (dstWidth == 0 || dstHeight == 0) {
                    dstWidth = mVideoWidth;
                    dstHeight = mVideoHeight;
                } else {
                    double videoRate = 1.0 * mVideoWidth / mVideoHeight;
                    if ((1.0 * dstWidth / dstHeight) > videoRate) {
                        dstWidth = (int) (dstHeight * videoRate);
                    } else {
                        dstHeight = (int) (dstWidth / videoRate);
                    }
                }

                Matrix scaleMatrix = new Matrix();
                // Scales the flipped bitmap from the viewport size to the target size computed
                // above.
                scaleMatrix.setScale(1.0f * dstWidth / bitmap.getWidth(), 1.0f * dstHeight / bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);

                // For ARGB_8888 the byte count is width × height × 4, and copyPixelsToBuffer
                // writes the bytes in R, G, B, A order.
                ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
                byteBuffer.position(0);
                bitmap.copyPixelsToBuffer(byteBuffer);
                byte[] array = byteBuffer.array();

                // Type 64 gets Y plus interleaved VU, type 2 gets separate Y, U and V planes, and
                // any other type receives the RGBA bytes unchanged, reported as 1024.
                int outType = 1024;
                if (mExpectType == 64) {
                    array = rgbaToYuv(array, dstWidth, dstHeight, false);
                    outType = 64;
                } else if (mExpectType == 2) {
                    array = rgbaToYuv(array, dstWidth, dstHeight, true);
                    outType = 2;
                }

                if (mDataCallBackListener != null) {
                    mDataCallBackListener.OnFrameDataCallBack(outType, dstWidth, dstHeight, array);
                }

                // The byte array already holds its own copy of the pixels, so the bitmap can be
                // recycled before the next frame.
                bitmap.recycle();
            }
        }

        /**
         * For each stage built from the defaults, this binds the quad buffers, the transform, the
         * input texture on unit 0 and the colour uniforms. If either stage came from the render
         * listener, the whole draw goes through onDraw; otherwise a 4-vertex strip is drawn here.
         */
        private void drawEglSurfaceWithShader(int inTexture) {
            if (mProgram <= 0) {
                return;
            }

            if (!mRenderFlags[RENDER_VERTEX_SHADER]) {
                BaseGLRender.vertexAttribPointer(mProgram,
                        SurfaceTextureRenderListener.VERTEX_ATTRIBUTE_POSITION,
                        2, mVertexs);

                BaseGLRender.vertexAttribPointer(mProgram,
                        SurfaceTextureRenderListener.VERTEX_ATTRIBUTE_TEXTURE_COORD,
                        2, mTexCoords);

                BaseGLRender.uniformMatrix4fv(mProgram,
                        SurfaceTextureRenderListener.VERTEX_UNIFORM_TEXTURE_MATRIX,
                        mTextureMatrix);
            }

            if (!mRenderFlags[RENDER_FRAGMENT_SHADER]) {
                BaseGLRender.bindTexture(0, BaseGLRender.TextureType.TEXTURE_EXTERNAL_OES, inTexture);
                BaseGLRender.uniformTexture(mProgram,
                        SurfaceTextureRenderListener.FRAGMENT_UNIFORM_TEXTURE,
                        0);
                BaseGLRender.uniform1f(mProgram, "brightness", mBrightnessValue);
                BaseGLRender.uniform1f(mProgram, "contrast", mContrastValue);
                BaseGLRender.uniform1f(mProgram, "saturation", mSaturationValue);
            }

            if (mRenderFlags[RENDER_VERTEX_SHADER] || mRenderFlags[RENDER_FRAGMENT_SHADER]) {
                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        mRenderListener.onDraw(mProgram, mVertexs, mTexCoords, mTextureMatrix,
                                GLES20.GL_TEXTURE0, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inTexture);
                    }
                }
            } else {
                BaseGLRender.drawArrays(false, BaseGLRender.BlendSrcType.BLEND_SRC_ONE, 4);
            }
        }

        /**
         * Picks one of three routes. With no undistortion and no effects, the frame is drawn
         * straight into the surface rectangle. With undistortion only, it is drawn into
         * mRenderBuffer at video size, undistorted natively, and the result drawn into the surface
         * rectangle. With effects, it is drawn into a video-sized frame buffer, passed through
         * each effect, and then either sent through undistortion or drawn directly.
         */
        private void drawOneFrame(int surfaceX, int surfaceY, int surfaceWidth, int surfaceHeight, int textureId) {
            int viewWidth = surfaceWidth;
            int viewHeight = surfaceHeight;
            int viewX = surfaceX;
            int viewY = surfaceY;
            // Undistortion needs both video dimensions positive, because the render buffer and the
            // native handle are created at that size.
            boolean openDistort = mEnableDistort && mVideoHeight > 0 && mVideoWidth > 0;
            if (openDistort) {
                // The buffer is rebuilt on first use or on a video size change;
                // mLastVideoWidth/Height are only updated near the end of this method, so the
                // later checks in this call still see the change.
                if (mRenderBuffer == null
                        || mLastVideoWidth != mVideoWidth
                        || mLastVideoHeight != mVideoHeight) {
                    PlayerLogger.i(TAG, "SurfaceTextureEGLSurface new RenderBuffer");
                    if (mRenderBuffer != null) {
                        mRenderBuffer.release();
                    }
                    mRenderBuffer = new RenderBuffer(mVideoWidth, mVideoHeight);
                }

                if (mBaseShader == null) {
                    mBaseShader = new BaseShader(BaseShader.mDefaultFragment2);
                }

                // When undistorting, the frame is rendered at the video's own resolution at origin
                // 0,0, not in the surface rectangle.
                viewWidth = mVideoWidth;
                viewHeight = mVideoHeight;
                viewX = 0;
                viewY = 0;

                if (mDistortHandle == 0 || mLastDistortType != mDistortType
                        || mLastVideoWidth != mVideoWidth
                        || mLastVideoHeight != mVideoHeight) {
                    PlayerLogger.i(TAG, "SurfaceTextureEGLSurface drawOneFrame UnDistortJni.undistort_create");
                    if (mDistortHandle != 0) {
                        UnDistortJni.undistort_destory(mDistortHandle);
                    }
                    mDistortHandle = UnDistortJni.undistort_create(mDistortType, mVideoWidth, mVideoHeight);
                    mLastDistortType = mDistortType;
                }

                // If the native create returned 0, the viewport goes back to the surface rectangle
                // and the frame is drawn directly, as if undistortion were off.
                if (mDistortHandle == 0) {
                    openDistort = false;
                    viewWidth = surfaceWidth;
                    viewHeight = surfaceHeight;
                    viewX = surfaceX;
                    viewY = surfaceY;
                } else if (qualityFilters == null || qualityFilters.size() == 0) {
                    mRenderBuffer.bind();
                }
            }
            if (mProgram > 0) {
                //开了滤镜
                if (qualityFilters != null && qualityFilters.size() > 0) {
                    // The two ping-pong buffers are rebuilt together on first use or when the
                    // video size changes.
                    if (mFilterFrameBuffer == null
                            || mFilterFrameBuffer2 == null
                            || mLastVideoWidth != mVideoWidth
                            || mLastVideoHeight != mVideoHeight) {
                        PlayerLogger.i(TAG, "SurfaceTextureEGLSurface open filter new RenderBuffer");
                        if (mFilterFrameBuffer != null || mFilterFrameBuffer2 != null) {
                            mFilterFrameBuffer.release();
                            mFilterFrameBuffer2.release();
                        }
                        mFilterFrameBuffer = new RenderBuffer(mVideoWidth, mVideoHeight);
                        mFilterFrameBuffer2 = new RenderBuffer(mVideoWidth, mVideoHeight);

                        if (mBaseShader == null) {
                            mBaseShader = new BaseShader(BaseShader.mDefaultFragment2);
                        }
                    }
                    mFilterFrameBuffer.bind();

                    // The first pass draws the decoded frame with the main program into
                    // mFilterFrameBuffer at video resolution.
                    BaseGLRender.clear(0.0f, 0.0f, 0.0f, 1.0f);
                    if (viewWidth > 0 && viewHeight > 0) {
                        BaseGLRender.viewport(0, 0, mVideoWidth, mVideoHeight);
                    }
                    BaseGLRender.useProgram(mProgram);
                    drawEglSurfaceWithShader(textureId);
                    BaseGLRender.useProgram(0);
                    mFilterFrameBuffer.unbind();

                    // Effects alternate between the two buffers, each reading the texture the
                    // previous pass wrote. Example with three effects: pass 1 writes buffer 2,
                    // pass 2 writes buffer 1, pass 3 writes buffer 2, so nextTextureId ends as
                    // buffer 2's texture. Effects run in the map's iteration order, which
                    // ConcurrentHashMap does not tie to key order.
                    int order = 1;
                    int nextTextureId = mFilterFrameBuffer.getTexId();
                    QHVCEditQualityDrawer drawer = new QHVCEditQualityDrawer();
                    for (Iterator iter = qualityFilters.entrySet().iterator(); iter.hasNext(); ) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        QHVCEditQualityEffect effect = (QHVCEditQualityEffect) entry.getValue();
                        PlayerLogger.v(TAG, "SurfaceTextureEGLSurface draw filter index=" + order + " effect=" + effect.toString());

                        if (order % 2 != 0) {
                            mFilterFrameBuffer2.bind();
                            drawer.draw(effect, nextTextureId, mVideoWidth, mVideoHeight, 0);
                            mFilterFrameBuffer2.unbind();
                            nextTextureId = mFilterFrameBuffer2.getTexId();
                        } else {
                            mFilterFrameBuffer.bind();
                            drawer.draw(effect, nextTextureId, mVideoWidth, mVideoHeight, 0);
                            mFilterFrameBuffer.unbind();
                            nextTextureId = mFilterFrameBuffer.getTexId();
                        }
                        order++;
                    }

                    // The filtered result goes into mRenderBuffer for undistortion, or otherwise
                    // straight into the surface rectangle of the default framebuffer.
                    if (openDistort) {
                        mRenderBuffer.bind();
                        mBaseShader.onDraw(nextTextureId, 0, 0, mVideoWidth, mVideoHeight, 0);
                        mRenderBuffer.unbind();
                    } else {
                        mBaseShader.onDraw(nextTextureId, surfaceX, surfaceY, surfaceWidth, surfaceHeight, 0);
                    }
                }
                //没有开滤镜
                else {
                    // Plain path: clear to opaque black, set the viewport (the surface rectangle,
                    // or the video size when rendering into mRenderBuffer), and draw.
                    BaseGLRender.clear(0.0f, 0.0f, 0.0f, 1.0f);
                    if (viewWidth > 0 && viewHeight > 0) {
                        BaseGLRender.viewport(viewX, viewY, viewWidth, viewHeight);
                    }
                    BaseGLRender.useProgram(mProgram);
                    drawEglSurfaceWithShader(textureId);
                }
            }

            // Recorded only after every size comparison above, so all buffers and the handle see
            // the same change in one call.
            mLastVideoWidth = mVideoWidth;
            mLastVideoHeight = mVideoHeight;

            // The buffer is unbound only on the path that bound it itself; the effect path has
            // already unbound it.
            if (openDistort) {
                if (qualityFilters == null || qualityFilters.size() == 0) {
                    mRenderBuffer.unbind();
                }
                int distortTextureId = 0;
                if (mDistortHandle != 0) {
                    // Every parameter is pushed again on each frame before the native call, which
                    // returns the texture that holds the corrected image.
                    if (mDistortParam != null) {
                        Iterator iter = mDistortParam.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            int key = (Integer) entry.getKey();
                            int val = (Integer) entry.getValue();
                            UnDistortJni.undistort_set_param(mDistortHandle, key, val);
                        }
                    }
                    distortTextureId = UnDistortJni.undistort_one_frame(mDistortHandle, mRenderBuffer.getTexId());
                }
                mBaseShader.onDraw(distortTextureId, surfaceX, surfaceY, surfaceWidth, surfaceHeight, 0);
            }

            // Subtitles are drawn last, on top of whatever is bound at that point.
            if (mProgram > 0 && mSubtitleManager != null) {
                mSubtitleManager.drawSubtitle();
            }
        }

        /**
         * Outer loop: under the monitor, wait until a frame is requested and a window surface
         * exists, handling surface changes while waiting. Then latch and draw outside the wait and
         * swap, and finally draw the same texture to the record surface if there is one. Returning
         * on mShouldExit runs the finally block, which frees everything on this thread.
         */
        private void guardedRun() throws InterruptedException {
            try {
                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface guardedRun begin");
                // The EGL core is created on this thread, so every later GL call in the class has
                // to run here.
                mEglCoreProxy = new EglCoreProxy(null, 1);

                while (true) {
                    boolean readSurfaceTextureAvilable;
                    boolean readSurfaceTextureForSoftAvilable;
                    synchronized (mGLThreadManager) {
                        //等待有新的帧需要绘制
                        while (true) {
                            if (mShouldExit) {
                                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface guardedRun mShouldExit = true");
                                return;
                            }

                            // After a new or recreated window surface is current, initGLResource
                            // creates textures and the program the first time; on later calls it
                            // only latches pending frames.
                            if (mWriteSurfaceTexture != null
                                    && (mEglSurface == null || mNeedRecreateEglSurface)
                                    && createEglSurface()) {
                                initGLResource();
                            }
                            // Releasing the EGL surface here, while the caller's texture was set
                            // to null, lets the caller hand back its window; notifyAll wakes any
                            // thread waiting on the monitor.
                            if (mWriteSurfaceTexture == null) {
                                destroyElgSurface();
                                mGLThreadManager.notifyAll();
                            }

                            // The recreate flag is cleared before the attempt, so a failed create
                            // is retried only while mEglRecordSurface stays null.
                            if (mRecordSurfaceTexture != null
                                    && (mEglRecordSurface == null || mNeedRecreateEglRecordSurface)) {
                                mNeedRecreateEglRecordSurface = false;
                                createRecordEglSurface();
                            }
                            if (mRecordSurfaceTexture == null
                                    && mEglRecordSurface != null) {
                                destroyElgRecordSurface();
                                mGLThreadManager.notifyAll();
                            }

                            // The request and both availability flags are taken and cleared
                            // together under the lock, so frames posted after this point trigger a
                            // new pass.
                            if (mRequestRender && mEglSurface != null) {
                                mRequestRender = false;
                                readSurfaceTextureAvilable = mReadSurfaceTextureAvilable;
                                readSurfaceTextureForSoftAvilable = mReadSurfaceTextureForSoftAvilable;
                                mReadSurfaceTextureAvilable = false;
                                mReadSurfaceTextureForSoftAvilable = false;
                                break;
                            }
                            mGLThreadManager.wait();
                        }
                    }

                    int readTextureId = mTextures[0];
                    // Soft mode latches under the lock and skips the pass while a surface recreate
                    // is pending. When both inputs have new frames, both are latched but the main
                    // texture is drawn, because it is checked second and overwrites the choice.
                    if (mListenerForSoft != null) {
                        synchronized (mGLThreadManager) {
                            if (mNeedRecreateEglSurface) {
                                continue;
                            }
                            mEglCoreProxy.makeCurrent(mEglSurface);
                            SurfaceTexture readSurfaceTexture = null;
                            if (readSurfaceTextureForSoftAvilable
                                    && mReadSurfaceTextureForSoft != null
                                    && mTexturesForSoft != null) {
                                mReadSurfaceTextureForSoft.updateTexImage();//updateTexImage 后才能获取到数据
                                readSurfaceTexture = mReadSurfaceTextureForSoft;
                                readTextureId = mTexturesForSoft[0];
                            }

                            if (readSurfaceTextureAvilable
                                    && mReadSurfaceTexture != null
                                    && mTextures != null) {
                                mReadSurfaceTexture.updateTexImage();//updateTexImage 后才能获取到数据
                                readSurfaceTexture = mReadSurfaceTexture;
                                readTextureId = mTextures[0];
                            }

                            // Neither input had a new frame, so nothing is drawn or swapped.
                            if (readSurfaceTexture == null) {
                                continue;
                            }
                            drawEglSurface(readSurfaceTexture);
                            if (mEglCoreProxy.swap(mEglSurface) != 0) {
                                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface swap failed");
                            }
                        }
                    } else {
                        // Without the soft input only the main texture exists, so it is latched
                        // and drawn on every request.
                        mEglCoreProxy.makeCurrent(mEglSurface);
                        mReadSurfaceTexture.updateTexImage();
                        drawEglSurface(mReadSurfaceTexture);
                        if (mEglCoreProxy.swap(mEglSurface) != 0) {
                            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface swap failed");
                        }
                    }

                    // The record surface is read under the lock, but drawing and swapping happen
                    // outside it, reusing the texture just drawn to the window.
                    Object recordSurface;
                    synchronized (mGLThreadManager) {
                        recordSurface = mEglRecordSurface;
                        if (recordSurface == null) {
                            continue;
                        }
                    }
                    mEglCoreProxy.makeCurrent(recordSurface);
                    drawEglRecordSurface(readTextureId);
                    mEglCoreProxy.swap(mEglRecordSurface);
                }
            } finally {
                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface guardedRun finally");
                releaseGLResource();
                destroyElgSurface();
                if (mEglCoreProxy != null) {
                    mEglCoreProxy.release();
                    mEglCoreProxy = null;
                }
            }
        }

        /**
         * Called under the monitor from guardedRun with the new window surface current. Textures
         * and SurfaceTextures are created once and survive surface recreation; on a recreate only
         * the pending frames are latched. The program is also built only once, while mProgram is
         * 0.
         */
        private boolean initGLResource() {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface initGLResource");
            if (!EglCoreProxy.haveEGLContext()) {
                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface haveEGLContext error");
                return false;
            }
            if (mTextures == null) {
                mTextures = BaseGLRender.genTextures(BaseGLRender.TextureType.TEXTURE_EXTERNAL_OES);
            }

            // The SurfaceTexture writes decoded frames into mTextures[0]; its callbacks go to a
            // dedicated looper thread, so frame notifications do not depend on this GL thread,
            // which may be blocked in wait.
            if (mReadSurfaceTexture == null) {
                //绑定mTextures[0]为纹理产生的输出数据
                mReadSurfaceTexture = new SurfaceTexture(mTextures[0]);

                if (mOnFrameAvailableHandlerThread == null) {
                    mOnFrameAvailableHandlerThread = new HandlerThread("onFrameAvailableHandlerThread");
                    mOnFrameAvailableHandlerThread.start();
                }

                Handler onFrameAvailableHandler = new Handler(mOnFrameAvailableHandlerThread.getLooper());
                mReadSurfaceTexture.setOnFrameAvailableListener(SurfaceTextureEGLSurface.this, onFrameAvailableHandler);

                if (mListener != null) {
                    mListener.onSurfaceTextureCreated(mReadSurfaceTexture);
                }
            } else {
                mReadSurfaceTexture.updateTexImage();
                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface mReadSurfaceTexture updateTexImage");
            }

            if (mHasSoftSurface) {
                if (mTexturesForSoft == null) {
                    mTexturesForSoft = BaseGLRender.genTextures(BaseGLRender.TextureType.TEXTURE_EXTERNAL_OES);
                }

                if (mReadSurfaceTextureForSoft == null) {
                    mReadSurfaceTextureForSoft = new SurfaceTexture(mTexturesForSoft[0]);

                    if (mOnFrameAvailableHandlerThread == null) {
                        // This branch is taken only when no handler thread exists; without a
                        // handler, Android posts the callback on the creating thread's looper or
                        // on the main looper.
                        mReadSurfaceTextureForSoft.setOnFrameAvailableListener(SurfaceTextureEGLSurface.this);
                    } else {
                        Handler onFrameAvailableHandler = new Handler(mOnFrameAvailableHandlerThread.getLooper());
                        mReadSurfaceTextureForSoft.setOnFrameAvailableListener(SurfaceTextureEGLSurface.this, onFrameAvailableHandler);
                    }

                    if (mListenerForSoft != null) {
                        mListenerForSoft.onSurfaceTextureCreated(mReadSurfaceTextureForSoft);
                    }
                } else {
                    mReadSurfaceTextureForSoft.updateTexImage();
                    PlayerLogger.d(TAG, "SurfaceTextureEGLSurface mReadSurfaceTextureForSoft updateTexImage");
                }
            }

            // The listener may supply the program setup and either shader; any shader it does not
            // supply falls back to the built-in source.
            if (mProgram == 0) {
                mProgram = GLES20.glCreateProgram();
                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        mRenderListener.onCreateProgram(mProgram);
                    }
                }

                int vertexShader = 0;
                int fragmentShader = 0;

                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        vertexShader = mRenderListener.onCreateShader(GLES20.GL_VERTEX_SHADER);
                        fragmentShader = mRenderListener.onCreateShader(GLES20.GL_FRAGMENT_SHADER);
                    }
                }

                if (vertexShader <= 0) {
                    vertexShader = BaseGLRender.createShader(GLES20.GL_VERTEX_SHADER,
                            SurfaceTextureRenderListener.VERTEX_DEFAULT_SHADER);
                    mRenderFlags[RENDER_VERTEX_SHADER] = false;
                } else {
                    mRenderFlags[RENDER_VERTEX_SHADER] = true;
                }

                if (fragmentShader <= 0) {
                    // Built-in fragment shader: adds brightness, stretches around 0.5 by contrast,
                    // then blends between grey luminance and colour by saturation. Example:
                    // channel 0.6, brightness 0.1 → 0.7, contrast 2 → (0.7-0.5)·2+0.5 = 0.9;
                    // saturation 0 gives pure grey.
                    fragmentShader = BaseGLRender.createShader(GLES20.GL_FRAGMENT_SHADER,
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
                                    "}\n");
                    mRenderFlags[RENDER_FRAGMENT_SHADER] = false;
                } else {
                    mRenderFlags[RENDER_FRAGMENT_SHADER] = true;
                }

                // After linking, the built-in shaders can be deleted, since GL keeps attached
                // shaders until the program is deleted; shaders from the listener are handed back
                // through onDeleteShader instead.
                GLES20.glAttachShader(mProgram, vertexShader);
                GLES20.glAttachShader(mProgram, fragmentShader);
                GLES20.glLinkProgram(mProgram);

                if (!mRenderFlags[RENDER_VERTEX_SHADER]) {
                    GLES20.glDeleteShader(vertexShader);
                } else {
                    synchronized (mGLThreadManager) {
                        if (mRenderListener != null) {
                            mRenderListener.onDeleteShader(vertexShader);
                        }
                    }
                }

                if (!mRenderFlags[RENDER_FRAGMENT_SHADER]) {
                    GLES20.glDeleteShader(fragmentShader);
                } else {
                    synchronized (mGLThreadManager) {
                        if (mRenderListener != null) {
                            mRenderListener.onDeleteShader(fragmentShader);
                        }
                    }
                }
            }

            // Clears any render request made before setup, so the loop waits for a fresh
            // notification; the per-source availability flags are left as they are.
            mRequestRender = false;
            return true;
        }

        /**
         * 把 y 平面之后交错的 vu 数据拆分为 u 平面和 v 平面
         *
         * @param YV12   输入
         * @param width  视频宽度
         * @param height 视频高度
         * @return y、u、v 三个平面的数据
         */
        private byte[] nv21ToYuv(byte[] YV12, int width, int height) {
            byte[] NV21 = new byte[YV12.length];
            int len = width * height;
            int quarter = len / 4;

            for (int i = 0; i < len; i++) {
                NV21[i] = YV12[i];
            }

            byte[] UData = new byte[quarter];
            byte[] VData = new byte[quarter];
            int it = 0;
            for (int i = len; i < YV12.length - 1; i += 2) {
                UData[it] = YV12[i + 1];
                VData[it] = YV12[i];
                it++;
            }

            System.arraycopy(UData, 0, NV21, len, quarter);
            System.arraycopy(VData, 0, NV21, len + quarter, quarter);

            return NV21;
        }

        /**
         * The handler thread is quit first, which stops further frame callbacks. Listeners hear of
         * each SurfaceTexture's destruction before it is released, and its GL texture is deleted
         * after that. Caller-set listeners and the window texture are cleared too, so a later run
         * starts without them.
         */
        private void releaseGLResource() {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface releaseGLResource");

            if (mOnFrameAvailableHandlerThread != null) {
                mOnFrameAvailableHandlerThread.quit();
            }
            mOnFrameAvailableHandlerThread = null;

            mSnapshotListener = null;
            mDataCallBackListener = null;
            mWriteSurfaceTexture = null;

            if (mProgram != 0) {
                synchronized (mGLThreadManager) {
                    if (mRenderListener != null) {
                        mRenderListener.onDeleteProgram(mProgram);
                    }
                }

                BaseGLRender.deleteProgram(mProgram);
                mProgram = 0;
            }
            mRenderListener = null;

            if (mSubtitleManager != null) {
                mSubtitleManager.freeGLSource();
            }

            if (mBaseShader != null) {
                mBaseShader.releaseShader();
                mBaseShader = null;
            }

            if (mRenderBuffer != null) {
                mRenderBuffer.release();
                mRenderBuffer = null;
            }

            if (mFilterFrameBuffer != null) {
                mFilterFrameBuffer.release();
                mFilterFrameBuffer = null;
            }

            if (mFilterFrameBuffer2 != null) {
                mFilterFrameBuffer2.release();
                mFilterFrameBuffer2 = null;
            }

            if (mDistortHandle != 0) {
                UnDistortJni.undistort_destory(mDistortHandle);
                mDistortHandle = 0;
            }

            if (mReadSurfaceTexture != null) {
                if (mListener != null) {
                    mListener.onSurfaceTextureDestroyed(mReadSurfaceTexture);
                }
                mReadSurfaceTexture.release();
                mReadSurfaceTexture = null;
            }

            if (this.mTextures != null) {
                BaseGLRender.deleteTextures(this.mTextures);
                this.mTextures = null;
            }

            if (mReadSurfaceTextureForSoft != null) {
                if (mListenerForSoft != null) {
                    mListenerForSoft.onSurfaceTextureDestroyed(mReadSurfaceTextureForSoft);
                }
                mReadSurfaceTextureForSoft.release();
                mReadSurfaceTextureForSoft = null;
            }

            if (mTexturesForSoft != null) {
                BaseGLRender.deleteTextures(mTexturesForSoft);
                mTexturesForSoft = null;
            }

            if (mGlThreadListener != null) {
                mGlThreadListener.onReleaseGLResource(mGlIndex);
            }
        }

        /**
         * called by onFrameAvailable, so this function means a new frame is generated
         */
        private void requestRender(SurfaceTexture surfaceTexture) {
            synchronized (mGLThreadManager) {
                if (surfaceTexture != null) {
                    if (surfaceTexture == mReadSurfaceTexture) {
                        mReadSurfaceTextureAvilable = true;
                        mRequestRender = true;
                        mGLThreadManager.notifyAll();
                    } else if (surfaceTexture == mReadSurfaceTextureForSoft) {
                        mReadSurfaceTextureForSoftAvilable = true;
                        mRequestRender = true;
                        mGLThreadManager.notifyAll();
                    }
                }
            }
        }

        /**
         * @param rgba   rgba数据
         * @param width
         * @param height
         * @param isNv21 为 true 时再把交错的 vu 拆成平面
         * @return yuv数据
         */
        private byte[] rgbaToYuv(byte[] rgba, int width, int height, boolean isNv21) {
            //一帧的大小
            int pixelCount = width * height;
            byte[] yuv = new byte[pixelCount * 3 / 2];

            // If the RGBA buffer is shorter than one frame, only the pixels present are converted
            // and the rest stay 0.
            int bitsCount = rgba.length / 4;
            //不超过一帧的像素数
            int maxCount = Math.min(bitsCount, pixelCount);

            //数据格式是 yyyy vu vu
            for (int position = 0; position < maxCount; ++position) {
                //每个像素4个字节
                int r = rgba[position * 4] & 0xff;
                int g = rgba[position * 4 + 1] & 0xff;
                int b = rgba[position * 4 + 2] & 0xff;
                int alpha = rgba[position * 4 + 3];

                //这个像素所在的行和列
                int row = position / width;
                int col = position - row * width;
                //两行两列共用一组 vu
                col = col & ~1;
                // Example for 4×4: pixel at row 3, col 3 gives 16 + 1·4 + 2 = 22 for V and 23 for
                // U, the last pair in the 24-byte buffer.
                int uvBase = pixelCount + (row >> 1) * width + col;
                int vIndex = uvBase;
                int uIndex = uvBase + 1;
                if (uIndex >= yuv.length) {
                    break;
                }

                //rgb 转 yuv
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                y = clamp(y, 16, 255);
                int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                v = clamp(v, 0, 255);
                int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                u = clamp(u, 0, 255);

                yuv[position] = (byte) y;
                yuv[uIndex] = (byte) u;
                yuv[vIndex] = (byte) v;
            }
            return isNv21 ? nv21ToYuv(yuv, width, height) : yuv;
        }

        public boolean isFirstFrameAvailable() {
            synchronized (mGLThreadManager) {
                return mFirstFrameAvailable;
            }
        }

        /**
         * Sets the exit flag and wakes the loop, then blocks until run's finally block calls
         * threadExiting, so GL cleanup has finished by the time this returns.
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
         * threadExiting runs in finally, so release is woken even if guardedRun throws something
         * other than InterruptedException.
         */
        public void run() {
            mExited = false;
            try {
                this.guardedRun();
            } catch (InterruptedException e) {
            } finally {
                PlayerLogger.d(TAG, "SurfaceTextureEGLSurface guardedRun threadExiting");
                mGLThreadManager.threadExiting(this);
            }

        }

        /**
         * Written without the lock; the GL thread reads the new values on the next frame drawn
         * with the built-in fragment shader.
         */
        public void setFilterValues(float brightness, float contrast, float saturation) {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface setFilterValues brightness:" + brightness +
                    " contrast:" + contrast + " saturation:" + saturation);
            mBrightnessValue = brightness;
            mContrastValue = contrast;
            mSaturationValue = saturation;
        }

        public void setQualityFilters(
                ConcurrentHashMap<Integer, QHVCEditQualityEffect> effects) {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface setQualityFilters");
            qualityFilters = effects;
        }

        /**
         * A recreate is flagged only when a record surface already exists for a different texture;
         * the first set is picked up because mEglRecordSurface is null. null makes the loop
         * destroy the record surface.
         */
        public int setRecordSurface(SurfaceTexture surfaceTexture) {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface setSurface " + surfaceTexture);
            if (surfaceTexture != null) {
                synchronized (mGLThreadManager) {
                    if (mRecordSurfaceTexture != surfaceTexture && mEglRecordSurface != null) {
                        mNeedRecreateEglRecordSurface = true;
                    }
                    mRecordSurfaceTexture = surfaceTexture;
                    mGLThreadManager.notifyAll();
                }
            } else {
                synchronized (mGLThreadManager) {
                    mRecordSurfaceTexture = null;
                    mGLThreadManager.notifyAll();
                }
            }
            return 0;
        }

        public int setRenderListener(SurfaceTextureRenderListener listener) {
            synchronized (mGLThreadManager) {
                mRenderListener = listener;
            }
            return 0;
        }

        /**
         * A recreate is flagged only when replacing a different existing texture; the first set is
         * picked up because mEglSurface is null. null makes the loop destroy the window surface
         * and notify.
         */
        public int setSurface(SurfaceTexture surfaceTexture) {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface setSurface " + surfaceTexture);
            if (surfaceTexture != null) {
                synchronized (mGLThreadManager) {
                    if (mWriteSurfaceTexture != surfaceTexture) {
                        if (mWriteSurfaceTexture != null) {
                            mNeedRecreateEglSurface = true;
                        }
                        PlayerLogger.d(TAG, "SurfaceTextureEGLSurface mNeedRecreateEglSurface= " + mNeedRecreateEglSurface);
                    }
                    mWriteSurfaceTexture = surfaceTexture;
                    mGLThreadManager.notifyAll();
                }
            } else {
                synchronized (mGLThreadManager) {
                    mWriteSurfaceTexture = null;
                    mGLThreadManager.notifyAll();
                }
            }
            return 0;

        }

        /**
         * A new viewport also forces the window surface to be recreated. In soft mode this happens
         * under the lock with a wake-up; otherwise the flag is set without the lock and takes
         * effect on the loop's next pass.
         */
        public void setSurfaceViewport(int surfaceX, int surfaceY, int surfaceWidth, int surfaceHeight) {
            PlayerLogger.d(TAG, "SurfaceTextureEGLSurface setSurfaceViewport surfaceX:" + surfaceX + " surfaceY:" + surfaceY + " surfaceWidth:" + surfaceWidth + " surfaceHeight:" + surfaceHeight);
            if (mListenerForSoft != null) {
                synchronized (mGLThreadManager) {
                    mWriteSurfaceX = surfaceX;
                    mWriteSurfaceY = surfaceY;
                    mWriteSurfaceWidth = surfaceWidth;
                    mWriteSurfaceHeight = surfaceHeight;
                    if (mWriteSurfaceTexture != null) {
                        mNeedRecreateEglSurface = true;
                        mGLThreadManager.notifyAll();
                    }
                }
            } else {
                mWriteSurfaceX = surfaceX;
                mWriteSurfaceY = surfaceY;
                mWriteSurfaceWidth = surfaceWidth;
                mWriteSurfaceHeight = surfaceHeight;
                if (mWriteSurfaceTexture != null) {
                    mNeedRecreateEglSurface = true;
                }
            }

        }

        /**
         * Only one request is kept; a newer call before the next drawn frame replaces the older
         * listener, which is then never called.
         */
        public void snapshot(SurfaceTextureSnapshotListener listener) {
            synchronized (mGLThreadManager) {
                mSnapshotListener = listener;
            }
        }

        /**
         * Limits x to [min, max]; the Y value uses 16..255 and U and V use 0..255.
         */
        private int clamp(int x, int min, int max) {
            if (x < min) {
                return min;
            }
            return x <= max ? x : max;
        }
    }
}
