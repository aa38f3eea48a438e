/*
 * Displays camera frames from a CameraBufferManager and can also run face detection on each new
 * frame. Each new frame's bytes are uploaded as two GL textures: the Y plane at full size and the
 * interleaved chroma plane at half size. CameraBaseRender then draws them through a shader that
 * converts YUV to RGB, rotating and mirroring the quad to match camera and display orientation.
 * When detection is enabled, onDrawSurface also hands each frame to a FaceDetectManager on a
 * BaseThreadEx. mDetectSate, mBufferLock and mDetectLock keep the render thread, the detect thread
 * and getFaceDetector in step.
 */
package com.bribenor;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.FaceDetect.FaceDetectManager;
import com.hw.gles.EglCoreProxy;
import com.ralrito.utils.LogDebug;
import com.utils.thread.BaseThreadEx;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CameraBaseSurface extends SourceBaseSurface {

    private static final String TAG = "BaseRender.CameraBaseSurface";
    /**
     * Scale value given to every set_param call on the face detector.
     */
    private final int mFaceScale = 4;

    /**
     * Two 2D textures: index 0 holds the Y plane and index 1 the chroma plane. Null until
     * initGLResource runs and again after releaseGLResource.
     */
    private int[] mTextures;
    private CameraBufferManager mBufferManager;
    /**
     * Last frame array taken from the buffer manager, compared by reference so the same array is
     * never uploaded twice. The detect thread reads it under mBufferLock.
     */
    private byte[] mBuffer;
    /**
     * Direct staging buffer for glTexImage2D, sized in setCameraBufferManager from the frame size
     * and format.
     */
    private ByteBuffer mByteBuffer;
    /**
     * True once the textures hold a frame; onDrawSurface then returns 1 rather than 2 when no new
     * frame arrives.
     */
    private boolean mHasTexture;
    /**
     * Rotation plus front-camera mirroring, rebuilt for each uploaded frame and read by
     * CameraBaseRender.
     */
    private float[] mVertexMatrix = new float[16];
    private float[] mTextureMatrix = new float[16];
    private FaceDetectManager mFaceDetector;
    private BaseThreadEx mDetectThread;
    private final Object mBufferLock = new Object();
    private final Object mDetectLock = new Object();
    /**
     * Cycles IDLE, then COPYING_DATA (set by the render thread before queuing), then DETECTING
     * (after setFaceData), then IDLE after detect2. The render thread blocks while it is
     * COPYING_DATA; getFaceDetector(true) blocks until it is IDLE.
     */
    private int mDetectSate;
    private final static int DETECT_STATE_IDLE = 0;
    private final static int DETECT_STATE_COPYING_DATA = 1;
    private final static int DETECT_STATE_DETECTING = 2;

    /**
     * Set by enableDetection once a detector is created, and reused by setCameraBufferManager to
     * reconfigure that detector for a new frame size.
     */
    private String mFaceModelUrl;

    @Override
    protected void onInitGLResource() {
        initGLResource();
    }

    @Override
    protected void onReleaseGLResource() {
        releaseGLResource();
    }

    /**
     * Returns -1 if the base init fails. Textures are created now if an EGL context is current;
     * otherwise onInitGLResource creates them later.
     */
    @Override
    public int init() {
        if (super.init() < 0) {
            return -1;
        }

        mHasTexture = false;
        mBufferManager = null;
        mBuffer = null;
        mByteBuffer = null;
        mFaceDetector = null;
        mDetectThread = null;
        mFaceModelUrl = null;
        mDetectSate = DETECT_STATE_IDLE;

        if (EglCoreProxy.haveEGLContext())
            initGLResource();

        LogDebug.SetDebug();

        return 0;
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_2D;
    }

    /**
     * Y-plane texture id, or 0 while no textures exist.
     */
    @Override
    public int getTextureID() {
        if (mTextures != null)
            return mTextures[0];
        else
            return 0;
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new CameraBaseRender();
    }

    /**
     * Draws the two camera textures as one quad, using the matrices held by the outer surface.
     */
    private class CameraBaseRender extends BaseRender {
        /**
         * position is transformed by vertexMatrix (rotation, mirroring and optional vertical
         * flip); texture coordinates are transformed by textureMatrix.
         */
        private static final String VERTEX_SHADER = "" +
                "uniform mat4 vertexMatrix;\n" +
                "uniform mat4 textureMatrix;\n" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main() {\n" +
                "    gl_Position = vertexMatrix * position;\n" +
                "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                "}";

        // Converts the Y plane and the interleaved VU plane into RGB.
        private static final String FRAGMENT_SHADER = "" +
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "void main () {\n" +
                "    float r, g, b, y, u, v;\n" +
                "    y = texture2D(inputImageTexture, textureCoordinate).r;\n" +
                "    u = texture2D(inputImageTexture2, textureCoordinate).a - 0.5;\n" +
                "    v = texture2D(inputImageTexture2, textureCoordinate).r - 0.5;\n" +
                "    r = y + 1.13983 * v;\n" +
                "    g = y - 0.39465 * u - 0.58060 * v;\n" +
                "    b = y + 2.03211 * u;\n" +
                "    gl_FragColor = vec4(r, g, b, 1.0);\n" +
                "}";
        private int mProgram;
        private int mPositionLocation;
        private int mTextureCoordinateLocation;
        private int mVertexMatrixLocation;
        private int mTextureMatrixLocation;
        private int mYTextureLocation;
        private int mUVTextureLocation;

        private FloatBuffer mPosition;
        private FloatBuffer mTextureCoordinate;

        @Override
        protected void preDrawTargetSurface(long presentationTimeUs) {
        }

        /**
         * Scratch copy so a vertical flip never changes the shared mVertexMatrix.
         */
        protected float[] mTempMatrix = new float[16];
        @Override
        protected void onDrawTargetSurface(long presentationTimeUs) {
            BaseGLUtils.useProgram(mProgram);
            float[] vertexMatrix = mVertexMatrix;
            // In the column-major matrix, elements 1, 5, 9 and 13 form the row that yields
            // gl_Position.y, so negating them flips the picture vertically.
            if (isVerticalFlip()) {
                System.arraycopy(mVertexMatrix, 0, mTempMatrix, 0, mTempMatrix.length);
                vertexMatrix = mTempMatrix;
                vertexMatrix[1] = -vertexMatrix[1];
                vertexMatrix[5] = -vertexMatrix[5];
                vertexMatrix[9] = -vertexMatrix[9];
                vertexMatrix[13] = -vertexMatrix[13];
            }
            BaseGLUtils.uniformMatrix4fv(mVertexMatrixLocation, vertexMatrix);
            // A negative result from getTextureMatrix falls back to the identity matrix.
            if (CameraBaseSurface.this.getTextureMatrix(mTextureMatrix) < 0) {
                Matrix.setIdentityM(mTextureMatrix, 0);
            }
            BaseGLUtils.uniformMatrix4fv(mTextureMatrixLocation, mTextureMatrix);
            BaseGLUtils.vertexAttribPointer(mPositionLocation, 2, mPosition);
            BaseGLUtils.vertexAttribPointer(mTextureCoordinateLocation, 2, mTextureCoordinate);
            // Unit 0 carries Y and unit 1 carries chroma, matching the sampler uniforms
            // inputImageTexture and inputImageTexture2.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
            GLES20.glUniform1i(mYTextureLocation, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[1]);
            GLES20.glUniform1i(mUVTextureLocation, 1);
            // Draws the four vertices set up in the constructor.
            BaseGLUtils.drawArrays(false, null, 4);
        }

        @Override
        protected void sourceSurfaceSizeChanged(SourceBaseSurface surface) {
        }

        @Override
        protected boolean isGLResourceInited() {
            return mProgram != 0;
        }

        @Override
        protected void onInitGLResource() {
            // Guarded so a repeated init does not create a second program; isGLResourceInited
            // reports on the same field.
            if (mProgram == 0) {
                mProgram = BaseGLUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
                mPositionLocation = BaseGLUtils.getAttribLocation(mProgram, "position");
                mTextureCoordinateLocation = BaseGLUtils.getAttribLocation(mProgram, "inputTextureCoordinate");
                mVertexMatrixLocation = GLES20.glGetUniformLocation(mProgram, "vertexMatrix");
                mTextureMatrixLocation = GLES20.glGetUniformLocation(mProgram, "textureMatrix");
                mYTextureLocation = BaseGLUtils.getUniformLocation(mProgram, "inputImageTexture");
                mUVTextureLocation = BaseGLUtils.getUniformLocation(mProgram, "inputImageTexture2");
            }
        }

        @Override
        protected void onReleaseGLResource() {
            if (mProgram != 0) {
                BaseGLUtils.deleteProgram(mProgram);
                mProgram = 0;
            }
        }

        @Override
        protected int onConfigGLResource(SourceBaseSurface[] sourceSurfaces, BaseSurface targetSurface) {
            return 0;
        }

        /**
         * Each buffer holds 4 vertices × 2 floats × 4 bytes = 32 bytes in native order. Each is
         * rewound to position 0 so GL reads from the first vertex.
         */
        CameraBaseRender() {
            mPosition = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            float[] positionCoordinates = {
                    1.0f, -1.0f,
                    -1.0f, -1.0f,
                    1.0f, 1.0f,
                    -1.0f, 1.0f
            };
            mPosition.put(positionCoordinates);
            ((Buffer) mPosition).position(0);

            // Texture coordinates match the corners in order: (1,-1) maps to (1,0) and (-1,1) maps
            // to (0,1), so the quad itself neither flips nor rotates the image.
            mTextureCoordinate = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            float[] textureCoordinates = {
                    1.0f, 0.0f,
                    0.0f, 0.0f,
                    1.0f, 1.0f,
                    0.0f, 1.0f
            };
            mTextureCoordinate.put(textureCoordinates);
            ((Buffer) mTextureCoordinate).position(0);
        }
    }

    /**
     * Returns 0 when a new frame was uploaded, 1 when there is no new frame but an older one is
     * still in the textures, and 2 when nothing has been uploaded yet.
     */
    @Override
    protected int onDrawSurface(long presentationTimeUs) {
        int result = mHasTexture ? 1 : 2;
        if (mBufferManager != null) {
            // Wait until the detect thread has finished copying the previous frame.
            synchronized (mBufferLock) {
                // Loops to handle spurious wakeups; an interrupt is re-asserted and waiting
                // continues. Without this wait, mBuffer could be replaced before setFaceData had
                // read the previous frame.
                while (mDetectSate == DETECT_STATE_COPYING_DATA) {
                    try {
                        mBufferLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            CameraBufferManager.CameraBuffer buffer = mBufferManager.consumerRequestBuffer();
            if (buffer != null) {
                byte[] bytes = buffer.getBuffer();
                // An unchanged array means no new frame, so result stays 1 or 2.
                if (bytes != null && bytes != mBuffer) {
                    mBuffer = bytes;
                    // The angles are captured as finals so the queued task never reads the buffer
                    // object.
                    final int rotation = getCameraDisplayOrientation(buffer);
                    final int senserRotation = getRotationFromCameraToSenser(buffer);
                    final boolean isFrontCamera = buffer.isFacingFront();
                    buffer.getCameraOrientation();
                    getRotationFromCameraToDisplay(buffer);

                    final BaseThreadEx detectThread = mDetectThread;
                    if (detectThread != null) {
                        synchronized (mBufferLock) {
                            // Set before queuing so the next onDrawSurface call blocks until the
                            // detect thread has copied this frame.
                            mDetectSate = DETECT_STATE_COPYING_DATA;
                        }
                        detectThread.AsyncQueueClearEvent(0, new Runnable() {
                            @Override
                            public void run() {
                                long startTime = System.currentTimeMillis();
                                // Copying happens under mBufferLock. Setting DETECTING and
                                // notifying then wakes the render thread waiting above while
                                // detection continues.
                                synchronized (mBufferLock) {
                                    if (mFaceDetector != null) {
                                        mFaceDetector.setFaceData(mBuffer);
                                        LogDebug.i(TAG, "mFaceDetector.setFaceData: " + (System.currentTimeMillis() - startTime) + "ms");
                                    }
                                    mDetectSate = DETECT_STATE_DETECTING;
                                    mBufferLock.notify();
                                }
                                long startTimeDetect = System.currentTimeMillis();
                                // Detection holds mDetectLock, so setCameraBufferManager, which
                                // takes mDetectLock before mBufferLock in the same order, cannot
                                // release or reconfigure the detector mid-detection.
                                synchronized (mDetectLock) {
                                    if (mFaceDetector != null) {
                                        mFaceDetector.detect2(rotation, senserRotation, isFrontCamera);
                                        LogDebug.i(TAG, "mFaceDetector.detect2: " + (System.currentTimeMillis() - startTimeDetect) + "ms");
                                    }
                                    synchronized (mBufferLock) {
                                        // Only a DETECTING state is reset to IDLE, so a newer
                                        // COPYING_DATA state set for the next frame is kept.
                                        if (mDetectSate == DETECT_STATE_DETECTING) {
                                            mDetectSate = DETECT_STATE_IDLE;
                                        }
                                    }
                                    // Wakes getFaceDetector(true), which waits on mDetectLock for
                                    // the IDLE state.
                                    mDetectLock.notify();
                                }
                            }
                        });
                    }
                    // Surface size comes from setSurfaceSize in setCameraBufferManager, so it
                    // equals the frame size.
                    final int surfaceWidth = getSurfaceWidth();
                    final int surfaceHeight = getSurfaceHeight();

                    ((Buffer) mByteBuffer).position(0);
                    long putStartTime = System.currentTimeMillis();
                    mByteBuffer.put(mBuffer);
                    long putEndTime = System.currentTimeMillis();
                    LogDebug.i(TAG, "mByteBuffer.put: " + (putEndTime - putStartTime) + "ms");
                    ((Buffer) mByteBuffer).position(0);

                    // Y plane
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
                    // One byte per texel, so the Y plane covers the first width × height bytes.
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
                            GLES20.GL_LUMINANCE, surfaceWidth, surfaceHeight, 0,
                            GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mByteBuffer);

                    ((Buffer) mByteBuffer).position(surfaceWidth * surfaceHeight);

                    // Interleaved chroma plane at half resolution
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[1]);
                    // Chroma starts at byte width × height, with two bytes per texel at half width
                    // and half height. For 640×480: Y takes 307200 bytes and chroma takes
                    // 320×240×2 = 153600 bytes, 460800 in total. That equals the staging capacity
                    // for a 12-bit-per-pixel format.
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
                            GLES20.GL_LUMINANCE_ALPHA, surfaceWidth / 2, surfaceHeight / 2, 0,
                            GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, mByteBuffer);

                    LogDebug.i(TAG, "glTexImage2D: " + (System.currentTimeMillis() - putEndTime) + "ms");

                    // Rotates the quad by the negative camera-to-display angle about z. For a
                    // front camera, negating elements 0, 4, 8 and 12 (the row that yields x)
                    // mirrors the picture horizontally.
                    float angle = getRotationFromCameraToDisplay(buffer);
                    Matrix.setRotateM(mVertexMatrix, 0, -angle, 0, 0, 1);
                    if (buffer.isFacingFront()) {
                        mVertexMatrix[0] = -mVertexMatrix[0];
                        mVertexMatrix[4] = -mVertexMatrix[4];
                        mVertexMatrix[8] = -mVertexMatrix[8];
                        mVertexMatrix[12] = -mVertexMatrix[12];
                    }
                    mHasTexture = true;
                    result = 0;
                }
            }
        }
        return result;
    }

    /**
     * Angle passed to detect2 as rotation. Front camera with orientation 270 and display 90: (360
     * - 0) % 360 = 0. Back camera with 90 and 0: 90.
     */
    private int getCameraDisplayOrientation(CameraBufferManager.CameraBuffer buffer) {
        int rotation = buffer.getDisplayRotation();
        int degrees = buffer.getCameraOrientation();
        if (buffer.isFacingFront()) {
            return (360 - (rotation + degrees) % 360) % 360;
        } else {
            return (degrees - rotation + 360) % 360;
        }
    }

    /**
     * Sensor orientation is rounded to the nearest multiple of 90, so 44 becomes 0, 46 becomes 90
     * and 350 becomes 360. The final % 360 brings the result back into range: a back camera at 90
     * with sensor 350 gives (90 + 360) % 360 = 90.
     */
    private int getRotationFromCameraToSenser(CameraBufferManager.CameraBuffer buffer) {
        int rotation = buffer.getSenserOrientation();
        int degrees = buffer.getCameraOrientation();
        rotation = (rotation + 45) / 90 * 90;
        if (buffer.isFacingFront()) {
            return (degrees - rotation + 360) % 360;
        } else {
            return (degrees + rotation) % 360;
        }
    }

    /**
     * Front camera at 270 with display 90: (270 + 90) % 360 = 0. Back camera at 90 with display
     * 270: (90 - 270 + 360) % 360 = 180.
     */
    private int getRotationFromCameraToDisplay(CameraBufferManager.CameraBuffer buffer) {
        int rotation = buffer.getDisplayRotation();
        int degrees = buffer.getCameraOrientation();
        if (buffer.isFacingFront()) {
            return (degrees + rotation) % 360;
        } else {
            return (degrees - rotation + 360) % 360;
        }
    }

    /**
     * Creates both textures only once.
     */
    private void initGLResource() {
        if (mTextures == null) {
            mTextures = BaseGLUtils.genTextures(2, getTextureType());
        }
    }

    /**
     * Clearing mHasTexture makes onDrawSurface return 2 until a new frame is uploaded.
     */
    private void releaseGLResource() {
        if (mTextures != null) {
            BaseGLUtils.deleteTextures(mTextures);
            mTextures = null;
            mHasTexture = false;
        }
    }

    /**
     * Must run on the work thread. Frees the textures and stops the detect thread and detector
     * before the buffers are dropped and the base release runs.
     */
    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        releaseGLResource();
        enableDetection(false, null);
        mBufferManager = null;
        mBuffer = null;
        if (mByteBuffer != null) {
            mByteBuffer = null;
        }

        super.release();
    }

    /**
     * Must run on the work thread. Null detaches the buffer manager; a non-null manager resizes
     * the staging buffer and the surface to its frame size. If reconfiguring the detector fails,
     * -2 is returned and the new manager is not attached.
     */
    @SuppressLint("WrongConstant")
    public int setCameraBufferManager(CameraBufferManager bufferManager) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setCameraBufferManager() error! (getWorkThread() != "
                    + "Thread.currentThread())");
            return -1;
        }

        if (bufferManager == null) {
            // The locks are taken in the same order the detect thread uses, so the detector cannot
            // be released while setFaceData or detect2 runs. The detect thread itself keeps
            // running.
            synchronized (mDetectLock) {
                synchronized (mBufferLock) {
                    if (mFaceDetector != null) {
                        mFaceDetector.release();
                        mFaceDetector = null;
                    }
                }
            }
            mBuffer = null;
            if (mByteBuffer != null) {
                mByteBuffer = null;
            }
        } else {
            int width = bufferManager.getWidth();
            int height = bufferManager.getHeight();
            synchronized (mDetectLock) {
                synchronized (mBufferLock) {
                    if (mFaceDetector != null) {
                        int ret = mFaceDetector.set_param(mFaceModelUrl, width, height, mFaceScale);
                        if (ret < 0) {
                            LogDebug.e(TAG, "enableDetection() error! "
                                    + "mFaceDetector.set_param() = " + ret);
                            mFaceDetector.release();
                            mFaceDetector = null;
                            return -2;
                        }
                    }
                }
            }
            // Bytes per frame = width × height × bits per pixel / 8, for example 640 × 480 × 12 /
            // 8 = 460800.
            int capacity = width * height * ImageFormat.getBitsPerPixel(
                    bufferManager.getFormat()) / 8;
            mByteBuffer = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
            setSurfaceSize(width, height);
        }
        mBufferManager = bufferManager;
        return 0;
    }

    /**
     * Must run on the work thread; returns -1 from any other thread or if set_param fails. When
     * enabling, an existing detector is kept and a new url is ignored; the detect thread starts
     * even when url is null. Disabling stops the thread before releasing the detector.
     */
    public int enableDetection(boolean enable, String url) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "enableDetection() error! (Thread.currentThread() != getWorkThread())");
            return -1;
        }
        if (enable) {
            if (mFaceDetector == null && url != null) {
                mFaceDetector = new FaceDetectManager();
                // set_param runs here only when a buffer manager is attached. Otherwise only the url
                // is stored.
                if (mBufferManager != null) {
                    int ret = mFaceDetector.set_param(url, mBufferManager.getWidth(),
                            mBufferManager.getHeight(), mFaceScale);
                    if (ret < 0) {
                        LogDebug.e(TAG, "enableDetection() error! "
                                + "mFaceDetector.set_param() = " + ret);
                        mFaceDetector.release();
                        mFaceDetector = null;
                        return -1;
                    }
                }
                // The url is stored only after any immediate set_param call has succeeded.
                mFaceModelUrl = url;
            }
            if (mDetectThread == null) {
                mDetectThread = new BaseThreadEx();
                mDetectThread.start();
            }

        } else {
            if (mDetectThread != null) {
                mDetectThread.release();
                mDetectThread = null;
            }
            if (mFaceDetector != null) {
                mFaceDetector.release();
                mFaceDetector = null;
            }
        }
        return 0;
    }

    /**
     * With refresh set, this must run on the work thread and blocks until the queued detection has
     * finished, woken by the notify in the detect task. Without refresh, it returns the current
     * detector at once and does no thread check.
     */
    public FaceDetectManager getFaceDetector(boolean refresh) {
        if (refresh) {
            if (Thread.currentThread() != getWorkThread()) {
                LogDebug.e(TAG, "getFaceDetector() error! "
                        + "(Thread.currentThread() != getWorkThread())");
                return null;
            }
            long startTime = System.currentTimeMillis();
            // Block until the pending detection has completed.
            synchronized (mDetectLock) {
                while (mDetectSate != DETECT_STATE_IDLE) {
                    try {
                        mDetectLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                LogDebug.i(TAG, "getFaceDetector.wait: " + (System.currentTimeMillis() - startTime) + "ms");
            }
        }
        return mFaceDetector;
    }

    /**
     * Same value that mFaceScale passes to set_param.
     */
    public int getFaceScale() {
        return 4;
    }
}
