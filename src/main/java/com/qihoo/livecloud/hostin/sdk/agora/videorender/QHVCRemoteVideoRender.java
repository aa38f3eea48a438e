/*
 * Renders the frames of one remote user onto a supplied Surface: onRenderVideoFrame forwards each
 * new VideoFrame to a SurfaceEGLSurface, which draws it with this object's YuvUploader. init
 * attaches the surface, and release tears the renderer down and drops it.
 */
package com.qihoo.livecloud.hostin.sdk.agora.videorender;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.qihoo.livecloud.hostin.sdk.agora.QHLiveCloudUseAgora;
import com.qihoo.livecloud.hostin.sdk.agora.elgcore.SurfaceEGLSurface;
import com.qihoo.livecloud.hostin.utils.HostinLogger;

import io.agora.base.VideoFrame;

public class QHVCRemoteVideoRender implements RemoteVideoFrameObserver{
    public static final String TAG = "LiveCloudHostIn_QHVCRemoteVideoRender";
    private String streamName;
    private SurfaceEGLSurface surfaceEGLSurface;
    private String mUid;
    private Surface mSurface;
    private QHLiveCloudUseAgora mEngine;

    public QHVCRemoteVideoRender(String uid, String streamName, Surface surface , QHLiveCloudUseAgora engine){
        this.mUid = uid;
        this.streamName = streamName;
        this.mSurface = surface;
        this.mEngine = engine;
        // yuvUploader is declared below, but field initializers run before this constructor body,
        // so the uploader passed here is already non-null.
        surfaceEGLSurface = new SurfaceEGLSurface(yuvUploader , mEngine);
    }

    public void init(){
        HostinLogger.i(TAG , "QHVCRemoteVideoRender init(), uid: " + mUid +",sn: "+streamName);
        // Every listener callback is empty, so this class takes no action on the surface's
        // lifecycle events.
        surfaceEGLSurface.init(new SurfaceEGLSurface.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
            }

            @Override
            public void onFirstFrameAvailable() {
            }
            @Override
            public void onDrawFrame() {
            }
            @Override
            public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            }
        } , null);

        surfaceEGLSurface.setSurface(mSurface);
    }

    private VideoFrame lastI420Frame = null;

    @Override
    public boolean onRenderVideoFrame(String channelId, int uid, VideoFrame videoFrame) {
        // Frames are compared by reference. A frame object identical to the previous one is
        // released here instead of drawn, and the engine is told through
        // autoUpdateRenderReleaseNum(3). The method returns false in both cases.
        if (videoFrame != lastI420Frame) {
            lastI420Frame = videoFrame;
            surfaceEGLSurface.onFrameAvailable(videoFrame);
        } else {
            HostinLogger.e(TAG, " onRenderVideoFrame(), videoFrame != lastI420Frame, uid = " + uid);
            if ( videoFrame != null ){
                videoFrame.release();
                if (mEngine != null) {
                    mEngine.autoUpdateRenderReleaseNum(3);
                }
            }
        }
        return false;
    }

    private final YuvUploader yuvUploader = new YuvUploader();

    public void release(){
        HostinLogger.i(TAG ,"QHVCRemoteVideoRender release(), uid: "+ mUid +",sn: "+streamName);
        if ( surfaceEGLSurface != null ) {
            surfaceEGLSurface.release();
            surfaceEGLSurface = null;
        }
    }


}
