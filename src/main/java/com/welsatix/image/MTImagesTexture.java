/*
 * Plays a list of image files into one surface texture, one file per frame. init starts the
 * handler thread, sets up an MTSurfaceTextureEx and queues frame 0. Each getFrameTexture call then
 * latches the last drawn image and queues the next file, wrapping around the list. A background
 * task decodes and draws each file and reports through mImage.runState, which the sync style polls
 * before latching.
 */
package com.welsatix.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.os.Message;
import android.view.Surface;

import com.welsatix.thread.MTThreadHandler;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTRunState;
import com.welsatix.utils.MTUtils;
import com.welsatix.view.MTSurfaceTextureEx;

import java.util.List;

public class MTImagesTexture extends MTThreadHandler implements MTThreadHandler.HandleMessageListener{
    private static final String TAG = "MTImagesTexture";

    /**
     * In PROC_STYLE_SYNC, getFrameTexture blocks until the previous background upload has
     * finished; PROC_STYLE_ASYNC latches whatever the surface last received without waiting.
     */
    public static final int PROC_STYLE_SYNC = 0;
    public static final int PROC_STYLE_ASYNC = 1;

    private List<String> mUrlList;
    /**
     * Index of the next frame to queue, incremented after each procImage call: init queues 0 and
     * the first getFrameTexture queues 1.
     */
    private int mFrameIndex;

    private int mProcStyle = PROC_STYLE_SYNC;
    private MTSurfaceTextureEx mSurfaceTexture;

    /**
     * Shared with the background task, which sets runState to 3 after drawing or to 4 on failure;
     * isReady treats either as finished.
     */
    private MTImageInfo mImage;
    /**
     * Becomes 1 only when init succeeds; getFrameTexture refuses to run until MTRunState.isInit
     * accepts it.
     */
    private int m_RunState = 0;
    private Object m_LockObj = new Object();

    @Override
    public int onHandleMessage(Message msg) {
        switch (msg.what) {
            default:
                MTLog.i(TAG, "onHandleMessage unkown, msg.what:" + msg.what);
                break;
        }
        return 0;
    }

    public MTImagesTexture(int procStyle) {
        this.mProcStyle = procStyle;
    }

    /**
     * Records the current file in mImage and hands decoding to a background task, so it returns
     * before the image is drawn; its return code covers only the list and URL checks.
     */
    private int procImage(int frameIndex)
    {
        int ret = 0;
        if (mUrlList == null || mUrlList.size() <= 0) {
            return -21;
        }
        MTLog.i(TAG, "procImage entry, index:" + frameIndex);
        // The index wraps over the list: with three URLs, frame 4 uses entry 1 (4 % 3).
        final String url = mUrlList.get(frameIndex % mUrlList.size());
        if (url == null) ret = -19;
        else{
            mImage.initWithInfo(url, frameIndex, 0);
            // decode and upload on a background task
            runAsyncTask(new Runnable() {
                @Override
                public void run() {
                    updateImageToTexture(url);
                }
            });
        }
        return ret;
    }

    /**
     * Decodes the file, sizes the surface buffer to the bitmap, then draws and posts it. The
     * posted frame is what the next updateTexImage latches.
     */
    private int updateImageToTexture(String url) {
        int ret = 0;
        Bitmap mBitmap = null;
        MTLog.i(TAG, "updateImageToTexture entry, url:" + url);
        if (!MTUtils.isValidString(url) || mSurfaceTexture == null) {
            ret = -19;
        } else {
            mBitmap = BitmapFactory.decodeFile(url);
            if (mBitmap == null){
                ret = -20481; //解码错误;
            } else {
                Surface sf = mSurfaceTexture.getSurface();

                if (sf != null) {
                    // Set before lockCanvas so the canvas matches the bitmap's dimensions.
                    mSurfaceTexture.setDefaultBufferSize(mBitmap.getWidth(), mBitmap.getHeight());
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    // SRC replaces destination pixels, so transparent areas of the image do not
                    // blend with the previous frame.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    Canvas canvas = sf.lockCanvas(null);
                    if (canvas == null) {
                        ret = -20483;
                    } else {
                        canvas.drawBitmap(mBitmap, 0, 0, paint);
                        sf.unlockCanvasAndPost(canvas);
                        if(mImage != null) mImage.runState = 3;
                    }
                }
            }
        }
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        if(ret != 0){// any failure marks the image as failed
            if(mImage != null) mImage.runState = 4;
        }
        MTLog.i(TAG, "updateImageToTexture end");
        return ret;
    }

    private int waitForUpdate(){
        try {
            while(true){
                if(isReady()) break;
                Thread.sleep(1);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            return -131074;
        }
        return 0;
    }

    public int getFrameTexture() {
        if (mSurfaceTexture == null || !MTRunState.isInit(m_RunState)) {
            return -21;
        }
        // Until the surface has produced its first frame, nothing is latched or queued and 3 is
        // returned.
        if(mSurfaceTexture.isFirstFrameAvailable() == false){
            return 3;
        }
        MTLog.i(TAG, "getFrameTexture entry");
        if(mProcStyle == PROC_STYLE_SYNC){
            int ret = waitForUpdate();
            if(ret != 0){
                return ret;
            }
        }
        // Latches the image drawn for the index queued on the previous call, then queues the next
        // index, so the texture trails the queue by one file.
        mSurfaceTexture.updateTexImage();
        return procImage(mFrameIndex++);
    }

    public int getTextureId() {
        return mSurfaceTexture != null ? mSurfaceTexture.getTextureId() : -1;
    }
    public MTSurfaceTextureEx getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * The base handler is released first; then the surface texture and image info are released and
     * cleared, after which getTextureId returns -1.
     */
    @Override
    public void release() {
        MTLog.i(TAG, "release entry");
        super.release();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if(mImage != null){
            mImage.release();
            mImage = null;
        }
        MTLog.i(TAG, "release end");
    }

    public int init(List<String> urlList, SurfaceTexture texture) {
        if(urlList == null ||urlList.size()<= 0){
            return -19;
        }
        MTLog.i(TAG,"MTImagesTexture entry");
        int ret = 0;
        // The handler thread must start before any upload is queued; if it fails, its code is
        // returned and nothing else is set up.
        ret = super.begin();
        if(ret != 0){
            return ret;
        }
        this.mUrlList = urlList;
        if(texture != null) {
            mSurfaceTexture = new MTSurfaceTextureEx(texture);
        }else{
            mSurfaceTexture = new MTSurfaceTextureEx();
        }
        ret = mSurfaceTexture.setOnFrameAvailableListener(new MTSurfaceTextureEx.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                MTLog.i(TAG,"onFrameAvailable entry");
            }
        });
        if(ret != 0){
            return ret;
        }
        // Must exist before procImage, which writes the current file into it.
        mImage = new MTImageInfo();
        ret = procImage(mFrameIndex++);
        if(ret == 0){
            m_RunState = 1;
        }
        return ret;
    }
    private boolean isReady(){
        return (mImage.runState > 2);
    }
}
