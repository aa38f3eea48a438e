package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

/** Stand-in of the co-host WebRTC engine (the SDK's own WebRTC is not served): joins no room, sends and receives nothing. */
public class GPWebRtcCameraManager {
    public GPWebRtcCameraManager(GPWebRtcManager manager, GPWebRtcRendererView view) {
    }

    public void changeCamera() {}
    public void release() {}
    public void start() {}
    public void stop() {}
}
