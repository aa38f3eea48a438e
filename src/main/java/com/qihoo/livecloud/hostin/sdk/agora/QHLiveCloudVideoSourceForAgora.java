/*
 * Feeds frames rendered on a dedicated GL thread into a custom video track of an Agora
 * RtcEngineEx. attach creates the track and sets the running flag; getSurfaceTexture records the
 * size, starts an AGLThreadNew and blocks until that thread exposes the SurfaceTexture the caller
 * draws into. Each texture the thread hands to drawFrame is wrapped as an RGB texture buffer and
 * pushed to the track. detach clears the flag, destroys the track and releases the GL thread and
 * SurfaceTexture.
 */
package com.qihoo.livecloud.hostin.sdk.agora;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.hostin.sdk.agora.fbocapture.AGLThreadNew;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;
import com.qihoo.livecloud.hostin.utils.HostinLogger;

import io.agora.base.TextureBufferHelper;
import io.agora.base.VideoFrame;
import io.agora.rtc2.Constants;
import io.agora.rtc2.RtcEngineEx;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class QHLiveCloudVideoSourceForAgora implements QHLiveCloudVideoSourceEvent {
    private static final String TAG = "LiveCloudHostIn";

    protected RtcEngineEx mRtcEngine;

    /**
     * -1 until attach assigns the track id; detach destroys only a positive id.
     */
    private int mVideoTrack = -1;

    public QHLiveCloudVideoSourceForAgora(QHLiveCloudUseAgora hostinEngine) {
        mLiveCloudEngine = hostinEngine;
        mRtcEngine = hostinEngine.getRtcEngine();
    }

    private AGLThreadNew mAGLThread;

    private SurfaceTexture mSurfaceTexture;

    private TextureBufferHelper textureBufferHelper;

    private QHLiveCloudUseAgora mLiveCloudEngine;

    private int mWidth;

    private int mHeight;

    /**
     * lastSendTime and totalSendFrames are used only by drawFrame for the periodic frame-count
     * log.
     */
    private long lastSendTime = System.currentTimeMillis();
    private int totalSendFrames = 0;
    /**
     * Read by the waiting loop while detach may clear it from another thread; clearing it ends the
     * wait.
     */
    private AtomicBoolean mRun = new AtomicBoolean(false);

    /**
     * Creates the GL thread once at the current mWidth and mHeight, then polls every 20 ms until
     * it reports ready; returns null if mRun is cleared before that.
     */
    private SurfaceTexture generateFboTexture() {
        if(mAGLThread == null){
            try{
                AGLThreadNew aglThreadNew = new AGLThreadNew(mWidth, mHeight){
                    @Override
                    public void drawFrame(ByteBuffer buffer, int format, float[] transform) {
                    }

                    @Override
                    public void drawFrame(int texture, float[] transform) {
                        // The helper is fetched here as well because a frame can arrive before the
                        // waiting loop has copied it.
                        if (textureBufferHelper == null) {
                            textureBufferHelper = mAGLThread.getTextureBufferHelper();
                        }

                        // An identity Matrix is passed, so the transform argument of drawFrame is
                        // not applied to the buffer.
                        VideoFrame.TextureBuffer textureBuffer = textureBufferHelper.wrapTextureBuffer(width, height, VideoFrame.TextureBuffer.Type.RGB, texture, new Matrix());

                        if(textureBuffer == null) return;
                        long timeStamp = mRtcEngine.getCurrentMonotonicTimeInMs();
                        // VideoFrame takes nanoseconds, so the engine's millisecond clock is
                        // scaled by 1,000,000: 1500 ms becomes 1,500,000,000 ns.
                        VideoFrame videoFrame = new VideoFrame(textureBuffer, 0, timeStamp * 1000000);
                        int result = mRtcEngine.pushExternalVideoFrameEx(videoFrame, mVideoTrack);
                        // The frame is released right after the push, whether the push succeeded
                        // or not.
                        videoFrame.release();

                        if (result < 0) {
                            HostinLogger.w(TAG, "pushExternalVideoFrameEx error code=" + result);
                            return;
                        } else {
                            totalSendFrames += 1;
                            // Logs the running total at most once per 10 seconds, and only when a
                            // push succeeds.
                            if (System.currentTimeMillis() - lastSendTime > 10000) {
                                lastSendTime =  System.currentTimeMillis();
                                HostinLogger.i(TAG, "LiveCloudHostIn pushExternalVideoFrameEx, totalSendFrames: " + totalSendFrames);
                            }
                        }
                    }
                };
                mAGLThread = aglThreadNew;
                aglThreadNew.start();
                if(mLiveCloudEngine != null) mLiveCloudEngine.isSoftwareEncoder();
                // Gives the new thread a head start before polling; an exception here is only
                // printed, and the loop below still polls.
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // wait until the GL thread has created its surface texture
        while((mSurfaceTexture == null) && mRun.get()){
            try {
                if (mAGLThread != null && mAGLThread.isReady()) {
                    mSurfaceTexture = mAGLThread.getSurfaceTexture();
                    textureBufferHelper = mAGLThread.getTextureBufferHelper();
                }
                Thread.sleep(20);
                HostinLogger.w(TAG, "LiveCloudHostIn getSurfaceTexture, mSurfaceTexture is null, generateFboTexture waiting " + System.currentTimeMillis());
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
        HostinLogger.i(TAG, "LiveCloudHostIn getSurfaceTexture, generateFboTexture success.");
        return mSurfaceTexture;
    }

    @Override
    public void deliverFrame(byte[] array, int textureId, int width, int height, int rotation, int format, int UVStride, int heightMultiplier, long timestamp, int frameIndex) {

    }


    @Override
    public void attach() {
        HostinLogger.i(TAG, "LiveCloudHostIn do attach() in QHLiveCloudVideoSourceForAgora " + mRtcEngine + " " + Thread.currentThread());
        // drawFrame pushes every frame to the track id created here.
        mVideoTrack = mLiveCloudEngine.createPushingVideoTrack();
        mRun.set(true);
    }

    @Override
    public void detach() {
        HostinLogger.i(TAG, "LiveCloudHostIn do detach() in QHLiveCloudVideoSourceForAgora " + mRtcEngine + " " + Thread.currentThread());
        mRun.set(false);

        if (mRtcEngine != null && mVideoTrack > 0) {
            mRtcEngine.destroyCustomVideoTrack(mVideoTrack);
        }
        if(mAGLThread != null) {
            // textureBufferHelper is dropped with the thread so the helper of any later thread is
            // fetched anew.
            mAGLThread.releaseAGLThread();
            mAGLThread = null;
            textureBufferHelper = null;
        }

        if(mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    @Override
    public SurfaceTexture getSurfaceTexture(int width, int height) {
        mWidth = width;
        mHeight = height;
        // Setting mRun here lets the wait loop run even when attach has not been called.
        mRun.set(true);
        HostinLogger.i(TAG, "LiveCloudHostIn getSurfaceTexture " + width + " " + height + " " + mRtcEngine + " " + Thread.currentThread());
        return generateFboTexture();
    }

    @Override
    public void setVideoTransMode(int mode) {
        if (mRtcEngine != null) {
            // The mode argument is ignored; each call enables an external VideoFrame source with
            // texture input.
            mRtcEngine.setExternalVideoSource(true, true, Constants.ExternalVideoSourceType.VIDEO_FRAME);
        }
    }

    @Override
    public void updateSize(int width, int height) {
        HostinLogger.i(TAG, "LiveCloudHostIn updateSize: ( " + width + "," + height + "). ");
        mWidth = width;
        mHeight = height;
        // With no GL thread running, only the stored size changes.
        if (mAGLThread != null) {
            mAGLThread.updateSize(width, height);
        } else {
            HostinLogger.i(TAG, "LiveCloudHostIn updateSize failed: ( " + width + "," + height + ").  AGLThread is NULL.");
        }
    }
}
