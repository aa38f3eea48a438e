package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;

/**
 * The recorder's frames for the WebRTC co-host engine: byte frames go to the engine's onFrameData
 * while attached, and texture frames are drawn into the engine's own surface texture.
 */
public class QHLiveCloudVideoSourceForWebrtc implements QHLiveCloudVideoSourceEvent {
    private final QHLiveCloudUse360 engine;
    private volatile boolean attached;

    public QHLiveCloudVideoSourceForWebrtc(QHLiveCloudUse360 engine) {
        this.engine = engine;
    }

    @Override
    public void updateSize(int width, int height) {
    }

    @Override
    public void deliverFrame(byte[] data, int widthOrTexture, int width, int height, int front, int mirrored,
                             int angle, int rotation, long timestamp, int pixelFormat) {
        if (attached && data != null && engine != null) {
            engine.onFrameData(data, timestamp, width, height);
        }
    }

    @Override
    public void attach() {
        attached = true;
    }

    @Override
    public void detach() {
        attached = false;
    }

    @Override
    public SurfaceTexture getSurfaceTexture(int width, int height) {
        return engine == null ? null : engine.getExSurfaceTexture(width, height);
    }

    @Override
    public void setVideoTransMode(int mode) {
    }
}
