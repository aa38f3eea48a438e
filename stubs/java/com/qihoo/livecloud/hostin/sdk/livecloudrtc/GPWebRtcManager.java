package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.content.Context;
import android.view.Surface;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine.QHMixStreamConfig;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine.QHMixStreamRegion;

/** Stand-in of the co-host WebRTC engine (the SDK's own WebRTC is not served): joins no room, sends and receives nothing. */
public class GPWebRtcManager {
    public int createSession(String arg0, String arg1, int arg2) { return 0; }
    public int delSub(String arg0) { return 0; }
    /** The engine's GL context, which a surface texture helper shares. */
    public static class EglContext {
        public Object getEglBaseContext() { return null; }
    }

    private final EglContext eglContext = new EglContext();

    public EglContext getEGLContext() { return eglContext; }
    public int getGid() { return 0; }
    public int getOutputHeight() { return 0; }
    public int getOutputWidth() { return 0; }
    public int muteAllRemoteAudioStreams(boolean arg0) { return 0; }
    public int muteAllRemoteVideoStreams(boolean arg0) { return 0; }
    public int muteLocalAudioStream(boolean arg0) { return 0; }
    public int muteLocalVideoStream(boolean arg0) { return 0; }
    public int muteRemoteAudioStream(String arg0, boolean arg1) { return 0; }
    public int muteRemoteVideoStream(String arg0, boolean arg1) { return 0; }
    public int setVideoProfile(int arg0, boolean arg1) { return 0; }
    public static GPWebRtcManager createWebRtcManager() { return new GPWebRtcManager(); }
    public static String getNativeVersion() { return ""; }
    public void addAudioFrameCallback(QHHostinAudioFrameCallback arg0) {}
    public void addSub(String arg0, GPWebRtcRendererView arg1, String arg2) {}
    public void addSub(String arg0, QHExternalRenderCallback arg1) {}
    public void addSub(String arg0, Surface arg1, String arg2) {}
    public void leaveRoom() {}
    public void onFrameData(byte[] arg0, long arg1, int arg2, int arg3) {}
    public void onTextureFrame(int arg0, float[] arg1, long arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9) {}
    public void release() {}
    public void setContext(Context arg0) {}
    public void setEventHandler(QHLiveCloudEngineEventHandler arg0) {}
    public void setMixStreamInfo(QHMixStreamConfig arg0) {}
    public void setStreamMode(int arg0) {}
    public void setUseHw(boolean arg0) {}
    public void setUserVideoCapture(boolean arg0) {}
    public void setUserVideoCaptureFrom(int arg0) {}
    public void startTime() {}
    public void updateMixStreamConfig(QHMixStreamRegion[] arg0) {}
}
