/*
 * Runs face tracking on a handler thread, fed by a task on an executor. Callers push camera frames
 * through addFaceFrame, which scales each one to the detector's size if needed and keeps only the
 * newest. The executor task posts MSG_DETEC_FRAME, and onHandleMessage then runs detecFaceFrame,
 * which passes the stored frame to FUFaceDetector.trackFace and times it with mSmoothTicker. init
 * must come first. release clears pending messages, stops the executor, frees the detector and
 * frame data, then releases the thread, and the object lock guards the frame and detector.
 */
package com.welsatix.fu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welsatix.thread.MTExecutor;
import com.welsatix.thread.MTThreadHandler;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTSmoothTicker;
import com.ralrito.core.LibYuv;

public class FUFaceDetecManager extends MTThreadHandler implements MTThreadHandler.HandleMessageListener {
    private static final String TAG = "FUFaceDetecManager";
    private FUFaceDetector fuFaceDetector;

    private volatile Handler mHandler;
    private MTExecutor mExecutor;
    /**
     * 1000000000/30 in long arithmetic is 33333333, a thirtieth of 10^9, given to the executor as
     * its task period.
     */
    private static long mAnimationInterval = 1000000000l/30l;
    private static final int MSG_NONE = 0;
    private static final int MSG_DETEC_FRAME = 1;

    public MTSmoothTicker mSmoothTicker=new MTSmoothTicker(100);
    /**
     * Lets the anonymous executor task read the volatile handler on each call, so it sees the
     * handler that init set on another thread.
     */
    static Handler getManagerHandler(FUFaceDetecManager mng){
        return mng.mHandler;
    }
    /**
     * ------------------ Face Frame ---------------
     */
    class FUFaceFrame {
        public byte[] mImgData;
        public int mWidth;
        public int nHeight ;
        public int mDevOri ;
        public boolean mIsFront;
        public FUFaceFrame(byte[] imgData, int width, int height, int devOri, boolean isFront) {
            mImgData = imgData;
            mWidth = width;
            nHeight = height;
            mDevOri = devOri;
            mIsFront = isFront;
        }
        public void reset(){
            mImgData  = null;
            mWidth  = 0;
            nHeight  = 0;
            mDevOri  = 0;
            mIsFront  = true;
        }
        public byte[] getImaData(){
            return mImgData;
        }
    }
    /**
     * Only the newest frame is kept: each addFaceFrame replaces it, so frames arriving between
     * detection runs are dropped. A frame already at detector size stores the caller's array
     * itself, so the caller must not refill that array before detection runs.
     */
    private FUFaceFrame mFaceFrame;
    private byte[] mFaceBuf;
    /**
     * Returns without storing anything before init or after release, while the detector is null.
     */
    public synchronized void addFaceFrame(byte[] imgData, int width, int height, int devOri, boolean isFront) {
        if (null == fuFaceDetector) {
            return;
        }
        MTLog.i(TAG, "addFaceFrame entry, w:" + width + ", h:" + height
                + ", devOri:" + devOri + ", isFront:" + isFront);

        byte[] imgDataReal = imgData;
        int faceTrackWidth = fuFaceDetector.getWidth();
        int faceTrackHeight = fuFaceDetector.getHeight();

        // 尺寸与检测器不一致时缩放到检测尺寸
        if (width != faceTrackWidth || height != faceTrackHeight){
            // Allocated once at width*height*3/2 bytes, the size of a 4:2:0 YUV image at the
            // detector's dimensions, then reused, so each scaled frame overwrites the one before.
            // The shared lock keeps that from happening during trackFace.
            if (null == mFaceBuf){
                mFaceBuf = new byte[faceTrackWidth * faceTrackHeight *3/2];
            }
            LibYuv.turnAndRotation(imgData, width, height, mFaceBuf, faceTrackWidth, faceTrackHeight
                    , 0, 0, 1);
            // The stored frame must report the detector's dimensions, not the camera's, because
            // trackFace reads them together with mFaceBuf.
            width = faceTrackWidth;
            height = faceTrackHeight;
            imgDataReal = mFaceBuf;
        }

        mFaceFrame = new FUFaceFrame(imgDataReal, width, height, devOri, isFront);
        return;
    }

    /**
     * The frame is not cleared after tracking, so the same frame is tracked again on the next tick
     * if no new one has arrived.
     */
    public synchronized void detecFaceFrame() {
        if (null == mFaceFrame || null == mFaceFrame.getImaData()) {
            return;
        }
        if (null == fuFaceDetector) {
            return;
        }
        mSmoothTicker.begin();
        fuFaceDetector.trackFace(mFaceFrame.mImgData, mFaceFrame.mWidth
                , mFaceFrame.nHeight , mFaceFrame.mDevOri , mFaceFrame.mIsFront );
        mSmoothTicker.end();
        MTLog.i(TAG, "addFaceFrame end, take time:"+mSmoothTicker.getAvgTakTime()+", gap time:"+mSmoothTicker.getAvgGapTime() );

        return;
    }

    /**
     * Returns an empty string before init or after release.
     */
    public synchronized String getSerialFaceInfo() {
        if (null == fuFaceDetector) {
            return "";
        }
        return fuFaceDetector.getSerialFaceInfo();
    }

    /**
     * The order matters: the thread and handler are set up before the executor starts posting, and
     * the detector is made and initialised last. It returns -16 when there is no handler, and
     * returns any executor error unchanged.
     */
    public synchronized int init(Context context, int width, int height, boolean isTongue, boolean isFront
                 , String bundlePath, byte[] modelData) {

        MTLog.i(TAG, "int entry, width:" + width + ", height:" + height + ", isTongue:"
                + isTongue + ", isFront:" + isFront);

        // A nonzero result from begin skips all other setup and is returned unchanged.
        int iRet = begin();
        if (0 == iRet) {
            mHandler = getHandler();
            if (null != mHandler) {
                setHandleMessageListener(this);

                mExecutor = new MTExecutor(3, 1);
                iRet = mExecutor.init();
                if (iRet != 0) {
                    MTLog.e(TAG, "new MTExecutor err:" + iRet);
                } else {
                    mExecutor.setTaskPeriod(mAnimationInterval);
                    mExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Removing the pending message first keeps at most one detection
                            // request queued, so when trackFace is slower than the period, ticks
                            // merge instead of piling up.
                            if(getManagerHandler(FUFaceDetecManager.this)!=null){
                                getManagerHandler(FUFaceDetecManager.this).removeMessages(MSG_DETEC_FRAME);
                                getManagerHandler(FUFaceDetecManager.this).sendMessage(getManagerHandler(FUFaceDetecManager.this).obtainMessage(MSG_DETEC_FRAME));
                            }
                            return;
                        }
                    });

                    // The task is already submitted at this point; until this assignment,
                    // detecFaceFrame returns early on its null check. The detector's init result
                    // becomes the return value, and the object stays assigned either way.
                    fuFaceDetector = new FUFaceDetector();
                    iRet = fuFaceDetector.init(context,width,height,isTongue, isFront, bundlePath, modelData);
                }
            } else {
                iRet = -16;
            }
        }

        MTLog.i(TAG, "init end:" + iRet);

        return iRet;
    }

    @Override
    public void release() {

        // Messages and the executor are stopped before the lock is taken, so no new detection gets
        // queued, and a detecFaceFrame already running finishes before the detector is released.
        if (null != mHandler){
            mHandler.removeCallbacksAndMessages(null);
        }

        if (null != mExecutor){
            mExecutor.unScheduleAllTask();
            mExecutor.release();
            mExecutor = null;
        }

        synchronized (this) {
            if (null != fuFaceDetector) {
                fuFaceDetector.release();
                fuFaceDetector = null;
            }
            mFaceFrame = null;
            mFaceBuf = null;
        }

        // The base class release comes last, after the detector and buffers are gone.
        super.release();
    }
    @Override
    public int onHandleMessage(Message msg) {
        // Unknown message codes are only logged, and 0 is returned in every case.
        switch (msg.what) {
            case MSG_DETEC_FRAME: {
                detecFaceFrame();
            }
                break;
            default:
                MTLog.i(TAG, "onHandleMessage unkown, msg.what:" + msg.what);
        }

        return 0;
    }

}
