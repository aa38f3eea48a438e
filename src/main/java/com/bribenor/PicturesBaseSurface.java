/*
 * Plays a sequence of picture files onto a SurfaceTexture by decoding them on a dedicated thread
 * that a timer paces. init registers the texture callbacks and creates the DecodeThread, and
 * startDecodeThread, run on the work thread, sets the size and frame rate and starts it. Each
 * timer tick wakes the thread, which asks the subclass for the next path, decodes the file and
 * draws it to an android.view.Surface that wraps the current texture. The texture callbacks attach
 * and detach that Surface under a lock, and release stops the thread and waits for it before
 * tearing down.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;

import com.ralrito.utils.LogDebug;
import com.utils.timer.BaseTimer;
import com.utils.timer.BaseTimerTask;

//支持Bitmap解码显示
public abstract class PicturesBaseSurface extends SurfaceTextureBaseSurface {
    private static final String TAG = "BaseRender.PicturesBaseSurface";
    //错误码
    public static final int PICTURES_ERROR_CODE_OK = 0;
    /**
     * Values passed as the code argument of onPicturesStateChanged; DECODE_ERROR is the only
     * failure code sent in this class.
     */
    public static final int PICTURES_ERROR_CODE_INIT_ERROR = -1;
    public static final int PICTURES_ERROR_CODE_FILE_NOT_EXIST = -101;
    public static final int PICTURES_ERROR_CODE_BAT_CONFIG = -102;
    public static final int PICTURES_ERROR_CODE_DECODE_ERROR = -103;
    //PicturesBaseSurface状态
    public static final int PICTURES_STATE_EOF = 0;
    public static final int PICTURES_STATE_ERROR = -1;

    /**
     * Called on the decode thread, not on the work thread.
     */
    public interface PicturesBaseSurfaceListener {
        //code见PICTURES_ERROR_CODE_*系列常量
        void onPicturesStateChanged(PicturesBaseSurface surface, int state, int code);
    }

    /**
     * Called on the decode thread once per timer tick; returning null ends playback, and returning
     * the same path as the last one skips that tick without redrawing.
     */
    protected abstract String getNextPictureUrl();

    private PicturesBaseSurfaceListener mListener;
    private SurfaceTexture mSurface; //需要释放


    /**
     * Keeps the outer mSurface in step with the texture so that startDecodeThread can attach a
     * texture that was created before the thread started.
     */
    private SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surface) {
            mSurface = surface;
            //解码线程
            if (mDecodeThread != null) {
                // The buffer size must be set before the Surface is wrapped so that drawing
                // matches the configured surface size.
                surface.setDefaultBufferSize(getSurfaceWidth(), getSurfaceHeight());
                mDecodeThread.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture surface) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            //解码线程
            if (mDecodeThread != null)
                mDecodeThread.setSurface(null);
            mSurface = null;
            return true;
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surface) {
        }
    };

    /**
     * Returns 0 on success and -1 on a null listener or when the base init fails; it resets the
     * EOF flag and frame rate so the instance can be started again.
     */
    public int init(PicturesBaseSurfaceListener listener) {
        if (listener == null) {
            LogDebug.e(TAG, "init() error! (listener == null)");
            return -1;
        }
        if (super.init(null, mSurfaceTextureListener) < 0)
            return -1;
        mListener = listener;
        mHasReportedEof = false;
        mFrameRate = 0;
        mDecodeThread = new DecodeThread();
        return 0;
    }

    @Override
    public void release() {
        // Must run on the work thread, the same thread that startDecodeThread requires.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        // Blocks until the decode thread has left its loop, so no callback fires after mListener
        // is cleared below.
        if (mDecodeThread != null) {
            mDecodeThread.release();
            mDecodeThread = null;
        }
        mSurface = null;
        mListener = null;
        super.release();
    }

    /**
     * Returns -1 when called off the work thread, on a non-positive argument, before init, or on a
     * second call, since mFrameRate above 0 marks the thread as started.
     */
    protected int startDecodeThread(int surfaceWidth, int surfaceHeight, int frameRate) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "startDecodeThread() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        if (surfaceWidth <= 0 || surfaceHeight <= 0 || frameRate <= 0) {
            LogDebug.e(TAG, "startDecodeThread() error! surfaceWidth = " + surfaceWidth
                    + ", surfaceHeight = " + surfaceHeight + "frameRate = " + frameRate);
            return -1;
        }
        if (mDecodeThread == null || mFrameRate > 0) {
            LogDebug.e(TAG, "startDecodeThread() error! mDecodeThread = " + mDecodeThread
                    + ", mFrameRate = " + mFrameRate);
            return -1;
        }
        // If the texture already exists it is attached now; otherwise onSurfaceTextureCreated
        // attaches it later, and ticks before then decode without drawing.
        setSurfaceSize(surfaceWidth, surfaceHeight);
        mFrameRate = frameRate;
        //解码线程
        if (mSurface != null) {
            mSurface.setDefaultBufferSize(surfaceWidth, surfaceHeight);
            mDecodeThread.setSurface(mSurface);
        }
        mDecodeThread.start();
        return 0;
    }

    private DecodeThread mDecodeThread; //需要释放
    private int mFrameRate;
    private boolean mHasReportedEof;

    private class DecodeThread extends Thread {
        /*
         * 当前线程状态数据
         */
        private final Object mThreadLock = new Object();
        /**
         * The flag remembers a tick that arrives while a picture is being decoded, so the next
         * wait is skipped; several ticks in that time merge into one decode.
         */
        private boolean mRequestDecode; //防止丢失一些Timer数据
        private boolean mShouldExit;
        /**
         * Starts as true so that release on a thread that was never started does not wait forever.
         */
        private boolean mExited = true; //默认true，方便响应release

        /*
         * 取帧
         */
        private BaseTimer mDecodeBaseTimer; //需要释放

        /*
         * 显示
         */
        private final Object mSurfaceLock = new Object(); //主要为了设置mSurface
        private android.view.Surface mSurface; //需要释放

        DecodeThread() {
        }

        //核心处理逻辑
        private void guardedRun() throws InterruptedException {

            // Starts empty so that the first path returned always differs and is decoded.
            String currentPictureUrl = "";
            Paint mPaint = new Paint();
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

            while (true) {
                //安全转入
                synchronized (mThreadLock) {
                    // Waits until a tick or an exit request; exit takes priority over a pending
                    // tick.
                    while (!mShouldExit) {
                        if (mRequestDecode) {
                            break;
                        }
                        mThreadLock.wait();
                    }
                    if (mShouldExit) {
                        return;
                    }
                    mRequestDecode = false;
                }

                //解码
                String tmpPictureUrl = getNextPictureUrl();
                // Playback ends here: EOF is reported at most once per init and the thread
                // finishes, which releases the timer.
                if (tmpPictureUrl == null) {
                    //图片播放完毕
                    if (mListener != null && !mHasReportedEof) {
                        mListener.onPicturesStateChanged(PicturesBaseSurface.this, PICTURES_STATE_EOF, PICTURES_ERROR_CODE_OK);
                        mHasReportedEof = true;
                    }
                    return;
                }
                // A repeated path keeps the picture already on screen and skips the decode.
                if (tmpPictureUrl.compareTo(currentPictureUrl) == 0) {
                    continue;
                }
                // Set before decoding, so a path that fails to decode is reported once and not
                // retried while it keeps being returned.
                currentPictureUrl = tmpPictureUrl;
                Bitmap bitmap = BitmapFactory.decodeFile(currentPictureUrl);
                if (bitmap == null || bitmap.isRecycled()) {
                    LogDebug.e(TAG, "guardedRun() error! (BitmapFactory.decodeFile(" + currentPictureUrl
                            + ") == null || isRecycled())");
                    if (mListener != null)
                        mListener.onPicturesStateChanged(PicturesBaseSurface.this, PICTURES_STATE_ERROR,
                                PICTURES_ERROR_CODE_DECODE_ERROR);
                    continue;
                }

                //显示
                synchronized (mSurfaceLock) {
                    // With no Surface attached the picture is decoded and dropped.
                    if (mSurface != null) {
                        Canvas mCanvas = mSurface.lockCanvas(null);
                        try {
                            // SRC mode replaces the target pixels, alpha included, so nothing of
                            // the previous frame shows through; the bitmap is drawn unscaled at
                            // the top left.
                            mCanvas.drawBitmap(bitmap, 0, 0, mPaint);
                        } catch (RuntimeException e) {
                            //ignore
                        }
                        mSurface.unlockCanvasAndPost(mCanvas);
                    }
                }
                // Recycled at once because each tick decodes a new bitmap.
                bitmap.recycle();
            }
        }

        @Override
        public void run() {
            try {
                //取帧
                mDecodeBaseTimer = new BaseTimer();
                // The period is 1000 / mFrameRate in integer milliseconds, for example 25 fps
                // gives 40 ms, and the first tick fires with no delay.
                mDecodeBaseTimer.schedule(new BaseTimerTask() {
                    @Override
                    public void run() {
                        synchronized (mThreadLock) {
                            mRequestDecode = true;
                            mThreadLock.notifyAll();
                        }
                    }
                }, 0, (1000 / mFrameRate));
                //进入线程主逻辑
                guardedRun();
            } catch (InterruptedException e) {
                //Do Nothing
            } finally {
                // Runs on every way out of the loop: EOF, an exit request or an interrupt.
                if (mDecodeBaseTimer != null) {
                    mDecodeBaseTimer.release();
                    mDecodeBaseTimer = null;
                }
                //安全退出
                synchronized (mThreadLock) {
                    // Wakes a release call that is waiting for the thread to finish.
                    mExited = true;
                    mThreadLock.notifyAll();
                }
            }
        }

        @Override
        public void start() {
            // Cleared before the thread starts, so a release that comes straight after start waits
            // for run to finish.
            mExited = false;
            super.start();
        }

        public void release() {
            //安全退出
            synchronized (mThreadLock) {
                // Sets the exit flag and wakes the loop, then waits for run to set mExited; an
                // interrupt during the wait is restored and the wait goes on.
                mShouldExit = true;
                mThreadLock.notifyAll();
                while (!mExited) {
                    try {
                        mThreadLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            //资源回收
            if (mSurface != null) {
                // Runs only after the thread has exited, so no draw is using the Surface when it
                // is released.
                mSurface.release();
                mSurface = null;
            }
        }

        /**
         * A non-null texture wraps a new Surface, and null releases the current one; the lock
         * keeps this from changing the Surface during a draw.
         */
        public void setSurface(SurfaceTexture texture) {
            synchronized (mSurfaceLock) {
                if (texture != null) {
                    mSurface = new android.view.Surface(texture);
                } else {
                    if (mSurface != null) {
                        mSurface.release();
                        mSurface = null;
                    }
                }
            }
        }
    }
}
