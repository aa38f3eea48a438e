/*
 * Copies frames from an OES texture into an offscreen framebuffer and reads the pixels back
 * through native code into a pool of reusable frames that consumers take with acquireLatestFrame.
 * init tears down any earlier state, builds a new HJReadbackFramePool, resets the default matrix
 * to identity, runs nativeInit and creates the OES copy shader; only after that does draw accept
 * work. Each draw sizes the FBO to the requested width and height, takes a writable frame of
 * width*height*3 bytes, renders the texture, reads it back with nativeReadPBO and publishes the
 * frame only when every step returned 0. release frees the FBO, shader, pooled frames and native
 * state.
 */
package com.CybeNix.graphic.draw;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;

import com.CybeNix.entry.HJBaseNativeInstance;
import com.CybeNix.utils.HJLog;

import java.nio.ByteBuffer;

/**
 * 将OES纹理渲染到FBO，并通过原生PBO读回像素数据到帧池
 */
public class HJSurfaceTexturePBOJni extends HJBaseNativeInstance {

    ///////////////////////////////////////////////////////////////////////////
    private static final String TAG = HJSurfaceTexturePBOJni.class.getSimpleName();

    // 返回值常量
    public static final int RET_WOULD_BLOCK = 3;   // 操作会阻塞
    /**
     * Used when init gets a non-positive frame count, and for the pool that exists before any
     * init.
     */
    private static final int DEFAULT_MAX_FRAME_COUNT = 4;
    /**
     * Bytes per pixel in every buffer size here: a 640x480 frame takes 640*480*3 = 921600 bytes.
     */
    private static final int RGB_PIXEL_BYTES = 3;

    static {
        try {
            // A failed load is only logged, so the class still loads and the error surfaces at a
            // later native call.
            System.loadLibrary("HJInference");
        } catch (Throwable e) {
            HJLog.e(TAG, "loadLibrary HJInference failed: " + e.getMessage());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    private HJFBOCtrl                         mFbo;                    // FBO控制器
    private int                               mWidth;                  // FBO宽度
    private int                               mHeight;                 // FBO高度
    /**
     * Set only at the end of a fully successful init and cleared by release; draw returns -1 while
     * it is false.
     */
    private boolean                           mInited;                 // 是否已初始化
    private HJCopyShader                      mOesCopyShader;         // OES纹理拷贝着色器
    /**
     * The initializer keeps release and priEnsureFbo from seeing null before the first init, which
     * swaps in a pool sized to mMaxFrameCount.
     */
    private HJReadbackFramePool               mFramePool = new HJReadbackFramePool(DEFAULT_MAX_FRAME_COUNT); // PBO帧池
    /**
     * Identity after init; draw falls back to it when the caller passes null or a matrix shorter
     * than 16 entries.
     */
    private final float[]                     mTextureMatrix = new float[16]; // 默认纹理矩阵
    private int                               mMaxFrameCount = DEFAULT_MAX_FRAME_COUNT; // 最大帧数

    ///////////////////////////////////////////////////////////////////////////
    // 原生方法声明
    private native int nativeInit(boolean autoDetect);
    private native void nativeDone();
    private native int nativeReadPBO(ByteBuffer dst, int width, int height);

    /**
     * 获取或准备可写的PBO帧
     * 
     * @param width 目标宽度
     * @param height 目标高度
     * @return 可写的帧对象，如果没有可用帧则返回null
     */
    private HJReadbackFramePool.Frame priAcquireWritableFrame(final int width, final int height) {
        // The same RGB byte count is later used for writableBuffer and publish, so all three agree
        // on the frame size.
        final int dataSize = width * height * RGB_PIXEL_BYTES;
        return mFramePool.acquireWritable(dataSize);
    }

    /**
     * 渲染OES纹理到FBO并读取像素数据
     * 
     * @param textureId OES纹理ID
     * @param textureMatrix 纹理变换矩阵
     * @param width 目标宽度
     * @param height 目标高度
     * @return 操作结果码
     */
    private int priDrawTexture(final int textureId,
                               final float[] textureMatrix,
                               final int width,
                               final int height) {
        // startNs and every t* value come from currentTimeMillis, so they are milliseconds; t0 is
        // reset after each stage so each t* covers only its own stage.
        final long startNs = System.currentTimeMillis();
        long t0 = startNs;
        // A stage time stays -1 when that stage is never reached, which lets the log show where a
        // call stopped.
        long tEnsureFbo = -1;
        long tAcquireFrame = -1;
        long tSetTextureMat = -1;
        long tFboAttach = -1;
        long tViewport = -1;
        long tShaderDraw = -1;
        long tNativeReadPbo = -1;
        long tFboDetach = -1;
        long tPublishFrame = -1;
        // Names the stage in progress so the catch block can report where a Throwable was raised.
        String stage = "start";
        int result = 0;
        try {
            stage = "ensureFbo";
            /* 确保FBO存在且尺寸匹配，如果尺寸不匹配则重新初始化FBO */
            result = priEnsureFbo(width, height);
            tEnsureFbo = System.currentTimeMillis() - t0;
            t0 = System.currentTimeMillis();

            if (result < 0 || mFbo == null || mOesCopyShader == null) {
                // A non-negative result with a missing FBO or shader becomes -1, while a negative
                // code from priEnsureFbo passes through unchanged, e.g. -2 stays -2.
                final int failRet = result >= 0 ? -1 : result;
                HJLog.i(TAG, "priDrawTexture cost ms stage=ensureFboFailed ret=" + failRet
                        + " size=" + width + "x" + height
                        + " ensureFbo=" + tEnsureFbo
                        + " acquireFrame=" + tAcquireFrame
                        + " setTextureMat=" + tSetTextureMat
                        + " fboAttach=" + tFboAttach
                        + " viewport=" + tViewport
                        + " shaderDraw=" + tShaderDraw
                        + " nativeReadPBO=" + tNativeReadPbo
                        + " fboDetach=" + tFboDetach
                        + " publishFrame=" + tPublishFrame
                        + " total=" + (System.currentTimeMillis() - startNs));
                return failRet;
            }

            stage = "acquireWritableFrame";
            /* 从帧池中获取可写帧 */
            final HJReadbackFramePool.Frame frame = priAcquireWritableFrame(width, height);
            tAcquireFrame = System.currentTimeMillis() - t0;
            t0 = System.currentTimeMillis();
            // With no writable frame in the pool the call returns 1, which callers can tell apart
            // from the negative failure codes.
            if (frame == null) {
                HJLog.i(TAG, "priDrawTexture cost ms stage=noWritableFrame ret=1"
                        + " size=" + width + "x" + height
                        + " ensureFbo=" + tEnsureFbo
                        + " acquireFrame=" + tAcquireFrame
                        + " setTextureMat=" + tSetTextureMat
                        + " fboAttach=" + tFboAttach
                        + " viewport=" + tViewport
                        + " shaderDraw=" + tShaderDraw
                        + " nativeReadPBO=" + tNativeReadPbo
                        + " fboDetach=" + tFboDetach
                        + " publishFrame=" + tPublishFrame
                        + " total=" + (System.currentTimeMillis() - startNs));
                return 1;
            }

            stage = "setTextureMat";
            mOesCopyShader.setTextureMat(textureMatrix);
            tSetTextureMat = System.currentTimeMillis() - t0;
            t0 = System.currentTimeMillis();

            stage = "fboAttach";
            // Draws into attachment 0, with the viewport taken from the FBO's own size, which
            // priEnsureFbo set to width x height.
            mFbo.attach(0);
            tFboAttach = System.currentTimeMillis() - t0;
            t0 = System.currentTimeMillis();
            stage = "viewport";
            HJShaderCommon.viewport(0, 0, mFbo.width(), mFbo.height());
            tViewport = System.currentTimeMillis() - t0;
            t0 = System.currentTimeMillis();
            stage = "shaderDraw";
            final int cntDraw = mOesCopyShader.draw(textureId);
            tShaderDraw = System.currentTimeMillis() - t0;
            t0 = System.currentTimeMillis();

            // A negative draw count becomes the result and skips the readback; otherwise the
            // result is replaced by nativeReadPBO's return code.
            result = cntDraw;
            if (cntDraw >= 0) {
                stage = "nativeReadPBO";
                // 直接调用 native 从 FBO 读取像素到 ByteBuffer
                final ByteBuffer outBb = frame.writableBuffer(width * height * RGB_PIXEL_BYTES);
                result = nativeReadPBO(outBb, width, height);
                tNativeReadPbo = System.currentTimeMillis() - t0;
                t0 = System.currentTimeMillis();
            }

            stage = "fboDetach";
            // Detach runs whether or not the draw or readback succeeded.
            mFbo.detach();
            tFboDetach = System.currentTimeMillis() - t0;
            t0 = System.currentTimeMillis();
            // Only a result of 0 publishes the frame, stamped with System.nanoTime; any other
            // result leaves the acquired frame unpublished.
            if (result == 0) {
                stage = "publishFrame";
                /* 发布帧到帧池 */
                priPublishFrame(frame, width, height, System.nanoTime());
                tPublishFrame = System.currentTimeMillis() - t0;
            }

            HJLog.i(TAG, "priDrawTexture cost ms stage=done ret=" + result
                    + " size=" + width + "x" + height
                    + " ensureFbo=" + tEnsureFbo
                    + " acquireFrame=" + tAcquireFrame
                    + " setTextureMat=" + tSetTextureMat
                    + " fboAttach=" + tFboAttach
                    + " viewport=" + tViewport
                    + " shaderDraw=" + tShaderDraw
                    + " nativeReadPBO=" + tNativeReadPbo
                    + " fboDetach=" + tFboDetach
                    + " publishFrame=" + tPublishFrame
                    + " total=" + (System.currentTimeMillis() - startNs));
            return result;
        } catch (Throwable e) {
            // Logs the stage that threw and the timings gathered so far, then rethrows so the
            // caller still sees the failure.
            HJLog.i(TAG, "priDrawTexture cost ms stage=" + stage + " ret=" + result
                    + " size=" + width + "x" + height
                    + " ensureFbo=" + tEnsureFbo
                    + " acquireFrame=" + tAcquireFrame
                    + " setTextureMat=" + tSetTextureMat
                    + " fboAttach=" + tFboAttach
                    + " viewport=" + tViewport
                    + " shaderDraw=" + tShaderDraw
                    + " nativeReadPBO=" + tNativeReadPbo
                    + " fboDetach=" + tFboDetach
                    + " publishFrame=" + tPublishFrame
                    + " total=" + (System.currentTimeMillis() - startNs));
            throw e;
        }
    }

    /**
     * 确保FBO存在且尺寸正确
     * 如果尺寸不匹配或FBO不存在，则重新创建
     * 
     * @param width 目标宽度
     * @param height 目标高度
     * @return 0表示成功，负值表示失败
     */
    private int priEnsureFbo(final int width, final int height) {
        // 检查是否需要重新创建FBO
        if (mFbo == null || mWidth != width || mHeight != height) {
            // 如果存在旧的FBO，先释放
            if (mFbo != null) {
                // A size change or a missing FBO drops the old FBO, and the pool is cleared next
                // because its frames were filled at the old size.
                mFbo.release();
                mFbo = null;
            }
            /* 重置帧池，清理所有帧 */
            mFramePool.clear();

            // The new size is stored before init, so after a failed init the null mFbo alone
            // forces another rebuild on the next call.
            mWidth = width;
            mHeight = height;

            // 创建新的FBO
            mFbo = new HJFBOCtrl();
            final int ret = mFbo.init(1, width, height);
            // On failure the half-built FBO is released and mFbo stays null, which priDrawTexture
            // reports through its ensureFbo failure path.
            if (ret < 0) {
                mFbo.release();
                mFbo = null;
            }
            return ret;
        }
        return 0;
    }

    /**
     * 发布读取完成的帧到帧池
     * 
     * @param frame 要发布的帧
     * @param width 帧宽度
     * @param height 帧高度
     * @param timestampNs 时间戳
     */
    private void priPublishFrame(final HJReadbackFramePool.Frame frame,
                                final int width,
                                final int height,
                                final long timestampNs) {
        // 数据大小按每像素3字节（RGB）计算
        mFramePool.publish(frame, width, height, 5,
                width * height * RGB_PIXEL_BYTES, timestampNs);
    }

    /**
     * Delegates to the pool, which decides which frame is returned and how it is handed back.
     */
    public HJReadbackFramePool.Frame acquireLatestFrame() {
        return mFramePool.acquireLatest();
    }

    /**
     * 渲染OES纹理（使用默认纹理矩阵）
     * 
     * @param st SurfaceTexture（仅用于非空检查）
     * @param textureId OES纹理ID
     * @param width 目标宽度
     * @param height 目标高度
     * @return 操作结果码
     */
    public int draw(SurfaceTexture st, int textureId, int width,  int height) {
        // A null matrix makes draw use the identity matrix set up by init.
        return draw(st, textureId, null, width,  height);
    }

    /**
     * 获取FBO输出纹理高度
     * 
     * @return 纹理高度
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * 获取FBO输出纹理ID
     * 
     * @return 纹理ID，如果FBO不存在则返回0
     */
    public int getTextureId() {
        // Attachment 0 is the target of each draw; this stays 0 after init until the first draw
        // creates the FBO.
        return mFbo != null ? mFbo.get_tex_id(0) : 0;
    }

    /**
     * 获取FBO输出纹理宽度
     * 
     * @return 纹理宽度
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * 使用默认参数初始化
     * 
     * @return 0表示成功，负值表示失败
     */
    public int init() {
        return init(true, DEFAULT_MAX_FRAME_COUNT);
    }

    /**
     * 释放所有资源
     * 包括FBO、着色器、帧池和原生资源
     */
    public void release() {
        // 释放FBO
        if (mFbo != null) {
            // Each resource is freed only if present, so init can call release first and again
            // after a failed shader init.
            mFbo.release();
            mFbo = null;
        }

        // 释放OES纹理拷贝着色器
        if (mOesCopyShader != null) {
            mOesCopyShader.release();
            mOesCopyShader = null;
        }

        /* 清理帧池 */
        mFramePool.clear();

        // 释放原生Inference资源
        nativeDone();

        // 重置状态
        mWidth = 0;
        // Zeroed sizes ensure the first draw after a re-init rebuilds the FBO.
        mHeight = 0;
        mInited = false;
    }

    /**
     * 渲染OES纹理并读取像素数据到输出缓冲区
     * 
     * @param st SurfaceTexture（仅用于非空检查）
     * @param textureId OES纹理ID
     * @param textureMatrix 纹理变换矩阵，如果为null则使用默认矩阵
     * @param width 目标宽度
     * @param height 目标高度
     * @return 操作结果码
     */
    public int draw(SurfaceTexture st, int textureId, final float[] textureMatrix, int width,  int height) {
        // 检查初始化状态
        if (!mInited || st == null || textureId <= 0 || width <= 0 || height <= 0) {
            // Rejects calls before a successful init, a null SurfaceTexture, texture ids <= 0 and
            // non-positive sizes, all with -1.
            return -1;
        }

        // 使用提供的矩阵或默认矩阵
        return priDrawTexture(textureId,
                textureMatrix != null && textureMatrix.length >= 16 ? textureMatrix : mTextureMatrix,
                width, height);
    }

    /**
     * 初始化原生资源、帧池和着色器
     * 
     * @param autoDetect 传给原生初始化的标志
     * @param maxFrameCount 最大帧数（用于PBO帧池）
     * @return 0表示成功，负值表示失败
     */
    public int init(boolean autoDetect, final int maxFrameCount) {
        // 如果已经初始化，先释放
        release();
        // E.g. init(true, 0) falls back to 4 frames.
        mMaxFrameCount = maxFrameCount > 0 ? maxFrameCount : DEFAULT_MAX_FRAME_COUNT;
        mFramePool = new HJReadbackFramePool(mMaxFrameCount);

        // 初始化默认纹理矩阵
        Matrix.setIdentityM(mTextureMatrix, 0);

        // 初始化原生Inference（传递autoDetect参数）
        int ret = nativeInit(autoDetect);
        // On failure mInited stays false: the pool and matrix are already set, but no shader
        // exists.
        if (ret < 0) return ret;

        // 初始化OES纹理拷贝着色器
        mOesCopyShader = new HJCopyShader(1); //OES
        ret =  mOesCopyShader.init(0, 1);
        // A failed shader init calls release, which also undoes nativeInit and leaves the object
        // uninitialized.
        if (ret < 0) {
            release();
            return ret;
        }

        mInited = true;
        return 0;
    }
} // class
