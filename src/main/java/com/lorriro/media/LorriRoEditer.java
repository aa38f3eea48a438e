/*
 * Wraps a native media editor, addressed by the mHandle inherited from SLBaseNativeInstance, and
 * supplies it with a GL rendering path. init creates the native instance, then an SLGLESThread
 * holding an external OES texture, its SurfaceTexture and a Surface that is handed to the native
 * side for video output. Each frame arriving on that SurfaceTexture is drawn on the GL thread to
 * the target surface given to setSurface, with scaling applied. Most public methods forward to a
 * native call with the handle, and native events return through objectNotify before going on to
 * the listener given to init.
 */
package com.lorriro.media;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.view.Surface;

import com.ralrito.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter2;
import com.bribenor.BaseGLUtils;
import com.bribenor.BaseRender;
import com.lorriro.base.SLObjectNotify;
import com.lorriro.bribenor.SLGLESThread;

import com.bribenor.Utils.BaseUtils;
import java.util.concurrent.Callable;

public class LorriRoEditer extends SLBaseNativeInstance implements SLObjectNotify {

    private static final String TAG = LorriRoEditer.class.getSimpleName();

    /**
     * Codes seen in objectNotify; every one is forwarded to mNotify, and only
     * NOTIFY_RENDER_VIDEO_SIZE triggers extra work here.
     */
    public static final int NOTIFY_COMPLETE = 9;

    public static final int NOTIFY_EDITER_FIRST = 900;
    public static final int NOTIFY_EDITER_INVALID_SOURCE_INDEX = 901;
    public static final int NOTIFY_EDITER_SOURCE_MEDIAINFO = 902;
    public static final int NOTIFY_EDITER_TIME_UPDATED = 903;
    public static final int NOTIFY_EDITER_GENERATED = 904;
    public static final int NOTIFY_EDITER_GENERATE_OK = 905;
    public static final int NOTIFY_EDITER_GENERATE_ERROR = 906;
    public static final int NOTIFY_EDITER_THUMBNAIL_INIT = 907;
    public static final int NOTIFY_EDITER_THUMBNAIL_URL = 908;
    public static final int NOTIFY_EDITER_THUMBNAIL_DEFAULT_ERROR = 909;
    public static final int NOTIFY_EDITER_THUMBNAIL_JSON_ERROR = 910;
    public static final int NOTIFY_EDITER_THUMBNAIL_COMPLETE = 911;

    public static final int NOTIFY_RENDER_VIDEO_SIZE = 1001;


    /**
     * Assigned as the last step of a successful init and cleared by release, so events outside
     * that window are not passed on.
     */
    private SLObjectNotify mNotify;

    // Open GL ES 线程

    private SLGLESThread mGLThread;
    private Surface mSource;
    private SurfaceTexture mSurfaceTexture;
    private int[] mTextures;

    /**
     * Content size fed to the scaling call in the frame listener, together with the current target
     * size.
     */
    private int mSourceWidth;
    private int mSourceHeight;

    private final float[] mTextureMatrix = new float[16];
    private final float[] mVertexMatrix = new float[16];


    /**
     * Final and created in the constructor; its GL state is set up on the GL thread during init
     * and freed in release.
     */
    private final BaseFilter2 mFilter;

    public LorriRoEditer() {
        mGLThread = null;
        mFilter = new BaseFilter2(true);
    }

    /**
     * Shorthand that passes start -1, end -1 and iomode 0 to the full overload.
     */
    public boolean addSource(String url, String DRM_variables_json) {
        return addSource(url, -1, -1, 0, DRM_variables_json);
    }

    public boolean generate(String dstUrl) {
        return nativeGenerate(mHandle, dstUrl);
    }

    public long getCurrentTime() {
        return nativeGetCurrentTime(mHandle);
    }

    public long getSourceDuration(int index) {
        return nativeGetSourceDuration(mHandle, index);
    }

    public int init(SLObjectNotify objectNotify) {
        // Gets this rather than objectNotify, so every native event passes through objectNotify
        // here first.
        int ret = nativeInit(this);
        // Each failure path calls release, which undoes the steps already done, and returns the
        // failing code unchanged.
        if (ret < 0) {
            release();
            return ret;
        }

        mGLThread = new SLGLESThread();
        ret = mGLThread.init();
        if (ret < 0) {
            release();
            return ret;
        }

        // Blocks until the GL thread has created the texture, SurfaceTexture and Surface; its
        // result is -1 when texture creation fails.
        ret = mGLThread.syncQueueEvent(new BaseUtils.Run() {
            // 在Open GL ES 线程里面执行
            @Override
            public int run() {
                // 创建 纹理
                mTextures = BaseGLUtils.genTextures(1,  BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES);
                if (mTextures == null) {
                    return -1;
                }
                mSurfaceTexture = new SurfaceTexture(mTextures[0]);
                mSource = new Surface(mSurfaceTexture);
                return 0;
            }
        });
        if (ret < 0) {
            release();
            return ret;
        }

        // Gives the native side the Surface to render into, which makes frames land on
        // mSurfaceTexture.
        nativeSetSurface(mHandle, mSource);

        // Queued without waiting: the frame listener is attached and the filter initialized on the
        // GL thread after init may already have returned.
        mGLThread.queueEvent(new Runnable() {
            @Override
            public void run() {
                mSurfaceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener);
                mFilter.init();
            }
        });

        mNotify = objectNotify;
        return 0;
    }

    public boolean load(int index) {
        return nativeLoad(mHandle, index);
    }

    @Override
    public void objectNotify(String s, int code, int i, String s1) {
        switch (code) {
            case NOTIFY_EDITER_SOURCE_MEDIAINFO:
            case NOTIFY_EDITER_TIME_UPDATED:
            case NOTIFY_EDITER_GENERATE_OK:
                break;

            // Asks the native side for the video size; the boolean result is not used.
            case NOTIFY_RENDER_VIDEO_SIZE:
                nativeGetVideoSize(mHandle);
                break;

            // 创建 GL 线程
            case 1090:
                createGLThread();
                break;

            // 销毁 GL 线程
            case 1091:
                destroyGLThread();
                break;

            default:
                break;
        }

        // 通知APP层
        if (mNotify != null) {
            mNotify.objectNotify(s, code, i, s1);
        }
    }

    public boolean open(String surl, String dstUrl) {
        return nativeOpen(mHandle, surl, dstUrl);
    }

    public void pause() {
        nativePause(mHandle);
    }

    public int putTogether(String dstUrl) {
        return nativePutTogether(mHandle, dstUrl);
    }


    public void release() {

        LogDebug.i(TAG, "nativeDone enter");
        // Called first and on every path, including an init that failed in nativeInit.
        nativeDone(mHandle);

        if (mGLThread != null) {
            // Blocks while the GL thread frees the filter, Surface, SurfaceTexture and texture, so
            // they are gone before the thread stops.
            mGLThread.syncQueueEvent(new BaseUtils.Run() {
                @Override
                public int run() {

                    mFilter.release();
                    if (mSource != null) {
                        mSource.release();
                        mSource = null;
                    }

                    if (mSurfaceTexture != null) {
                        mSurfaceTexture.release();
                        mSurfaceTexture = null;
                    }

                    if (mTextures !=  null) {
                        BaseGLUtils.deleteTextures(mTextures);
                        mTextures = null;
                    }

                    return 0;
                }
            });

            // Nulling the thread makes later setSurface calls no-ops.
            mGLThread.release();
            mGLThread = null;

        }

        // Cleared last, so events raised during teardown still reach the listener.
        mNotify = null;
    }

    public void seek(long time) {
        nativeSeek(mHandle, time);
    }

    public boolean setSource(int index, long start, long end) {
        return nativeSetSource(mHandle, index, start, end);
    }

    /**
     * Ignored before init and after release; the stored width and height are read again on every
     * frame for scaling.
     */
    public void setSurface(Object surface, int width, int height) {
        if (mGLThread != null) {
            mGLThread.setTargetSurface(surface, width, height);
        }
    }

    public void start() {
        nativeStart(mHandle);
    }

    private void createGLThread() {

    }

    private void destroyGLThread() {

    }

    /**
     * Fires for every frame the native side renders into the Surface and defers all GL work to the
     * GL thread through draw.
     */
    private final SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // 添加到渲染线程
            mGLThread.draw(new BaseUtils.Run() {
                @Override
                public int run() {
                    // Uses the SurfaceTexture passed to the callback, which is mSurfaceTexture
                    // here, to latch the frame and read its transform.
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(mTextureMatrix);

                    // Only logged; the draw does not use the frame timestamp.
                    long timeNs = surfaceTexture.getTimestamp();
                    LogDebug.i(TAG, "onFrameAvailable(), surfaceTexture.getTimestamp() = " + timeNs);

                    /////////////////////////////////////
                    // 修改顶点矩阵，没有的话，不同解析度的视频会被拉伸拉伸。
                    int tw = mGLThread.getTargetWidth();
                    int th = mGLThread.getTargetHeight();
                    Matrix.setIdentityM(mVertexMatrix, 0);
                    // Starts from identity and scales it by comparing the target size with the
                    // source size in FIT mode, so content of another aspect ratio is not
                    // stretched.
                    BaseRender.multiply2DScaleMatrix(BaseRender.DisplayMode.FIT, tw, th, mSourceWidth, mSourceHeight, mVertexMatrix);
                    mFilter.onDraw(mTextures[0],
                            BaseGLUtils.getDefaultPosition(),
                            mVertexMatrix,
                            BaseGLUtils.getDefaultTextureCoordinate(),
                            mTextureMatrix);

                    return 0;
                }
            });
        }
    };


    private native boolean nativeAddSource(long handle, String url, long start, long end, int iomode, String DRM_variables_json);
    private native void nativeDone(long handle);
    private native boolean nativeDraw(long handle, int texId);
    private native boolean nativeGenerate(long handle, String dstUrl);
    private native long nativeGetCurrentTime(long handle);
    private native long nativeGetSourceDuration(long handle, int index);

    private native boolean nativeGetVideoSize(long handle);

    private native int nativeInit(SLObjectNotify notify);
    private native boolean nativeLoad(long handle, int index);
    private native boolean nativeOpen(long handle, String surl, String dstUrl);
    private native void nativePause(long handle);
    private native int nativePutTogether(long handle, String dstUrl);
    private native void nativeSeek(long handle, long time);
    private native boolean nativeSetSource(long handle, int index, long start, long end);
    private native void nativeSetSurface(long handle, Surface surface);
    private native void nativeStart(long handle);

    /**
     * Full form behind the shorthand above; the boolean comes straight from the native call.
     */
    public boolean addSource(String url, long start, long end, int iomode, String DRM_variables_json) {
        return nativeAddSource(mHandle, url, start, end, iomode, DRM_variables_json);
    }

}
