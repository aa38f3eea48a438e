package com.zego.zegoavkit2.callback;

import java.util.HashMap;

import android.graphics.Bitmap;
import com.zego.zegoavkit2.entities.ZegoPlayStats;
import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public interface ZegoLiveCallback2 {
    default void onCaptureVideoFirstFrame(int arg0) {}
    default void onCaptureVideoSizeChanged(int arg0, int arg1, int arg2) {}
    default void onLogWillOverwrite() {}
    default void onLoginChannel(String arg0, int arg1) {}
    default void onMixStreamConfigUpdate(int arg0, String arg1, HashMap<String, Object> arg2) {}
    default void onPlayQualityUpdate(String arg0, ZegoPlayStreamQuality arg1) {}
    default void onPlayStatsUpdate(ZegoPlayStats arg0) {}
    default void onPlayStop(int arg0, String arg1, String arg2) {}
    default void onPlaySucc(String arg0, String arg1) {}
    default void onPreviewVideoFirstFrame(int arg0) {}
    default void onPublishQualityUpdate(String arg0, ZegoPublishStreamQuality arg1, int arg2) {}
    default void onPublishStop(int arg0, String arg1, int arg2) {}
    default void onPublishSucc(String arg0, HashMap<String, Object> arg1, int arg3) {}
    default void onRecvRemoteAudioFirstFrame(String arg0) {}
    default void onRecvRemoteVideoFirstFrame(String arg0) {}
    default void onRemoteCameraStatusUpdate(String arg0, int arg1, int arg2) {}
    default void onRemoteMicStatusUpdate(String arg0, int arg1, int arg2) {}
    default void onRemoteSpeakerStatusUpdate(String arg0, int arg1, int arg2) {}
    default void onRenderRemoteVideoFirstFrame(String arg0) {}
    default void onSendLocalAudioFirstFrame(int arg0) {}
    default void onSendLocalVideoFirstFrame(int arg0) {}
    default void onTakeLocalViewSnapshot(Bitmap arg0, int arg1) {}
    default void onTakeRemoteViewSnapshot(Bitmap arg0, int arg1) {}
    default void onVideoDecoderError(int arg0, int arg1, String arg2) {}
    default void onVideoEncoderChanged(int arg0, int arg1, int arg2) {}
    default void onVideoEncoderError(int arg0, int arg1, int arg2) {}
    default void onVideoSizeChanged(String arg0, int arg1, int arg2) {}
}
