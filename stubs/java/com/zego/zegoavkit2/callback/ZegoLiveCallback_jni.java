package com.zego.zegoavkit2.callback;

import java.util.HashMap;

import android.graphics.Bitmap;
import com.zego.zegoavkit2.entities.ZegoPlayStats;
import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;
import com.zego.zegoavkit2.entity.ZegoAudioFrame;
import java.nio.ByteBuffer;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public interface ZegoLiveCallback_jni {
    default int dequeueInputBuffer(int channel, int sizeBytes, int timeout) { return 0; }
    default ByteBuffer getInputBuffer(int id) { return null; }
    default ZegoAudioFrame onAudioPostp(ZegoAudioFrame audioFrame, String streamID) { return null; }
    default ZegoAudioFrame onAudioPrepNew(ZegoAudioFrame audioFrame) { return null; }
    default ZegoAudioFrame onAudioProc(ZegoAudioFrame audioFrame) { return null; }
    default void onAVEngineStart() {}
    default void onAVEngineStop() {}
    default void onAudioRecordCallback(byte[] data, int sampleRate, int channelCount, int bitDepth, int type) {}
    default void onAudioRouteChange(int route) {}
    default void onCaptureVideoFirstFrame(int channel) {}
    default void onCaptureVideoSizeChanged(int width, int height, int channel) {}
    default void onDeviceError(String deviceName, int errorCode) {}
    default void onLiveEvent(int arg0, HashMap<String, String> arg1) {}
    default void onLogWillOverwrite() {}
    default void onLoginChannel(String liveChannel, int errorCode) {}
    default void onMixStreamConfigUpdate(int arg0, String arg1, HashMap<String, Object> arg2) {}
    default void onNetTypeChange(int type) {}
    default void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality streamQuality) {}
    default void onPlayStatsUpdate(ZegoPlayStats allQuality) {}
    default void onPlayStop(int errorCode, String streamID, String liveChannel) {}
    default void onPlaySucc(String streamID, String liveChannel) {}
    default void onPreviewVideoFirstFrame(int channelIndex) {}
    default void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality streamQuality, int channel) {}
    default void onPublishStop(int errorCode, String streamID, int channel) {}
    default void onPublishSucc(String arg0, HashMap<String, Object> arg1, int arg3) {}
    default void onRecvRealtimeSequentialData(ByteBuffer data, String streamID) {}
    default void onRecvRemoteAudioFirstFrame(String streamID) {}
    default void onRecvRemoteVideoFirstFrame(String streamID) {}
    default void onRemoteCameraStatusUpdate(String streamID, int status, int reason) {}
    default void onRemoteMicStatusUpdate(String streamID, int status, int reason) {}
    default void onRemoteSpeakerStatusUpdate(String streamID, int status, int reason) {}
    default void onRenderRemoteVideoFirstFrame(String streamID) {}
    default void onSendLocalAudioFirstFrame(int channelIndex) {}
    default void onSendLocalVideoFirstFrame(int channelIndex) {}
    default void onSendRealtimeSequentialData(int seq, int errorCode) {}
    default void onTakeLocalViewSnapshot(Bitmap image, int channel) {}
    default void onTakeRemoteViewSnapshot(Bitmap image, int viewIdx) {}
    default void onUpdatePublishTargetState(int errorCode, String streamID, int seq) {}
    default void onVideoDecoderError(int CodecID, int errorCode, String streamID) {}
    default void onVideoEncoderChanged(int fromCodecID, int toCodecID, int channel) {}
    default void onVideoEncoderError(int CodecID, int errorCode, int channel) {}
    default void onVideoSizeChanged(String streamID, int width, int height) {}
    default void queueInputBuffer(int id, int size, int flag, int timestamp_ms, int format_value) {}
}
