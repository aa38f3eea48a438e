/*
 * Links Java code to the ZegoAVKit native library and relays the library's events and data to one
 * Java listener. A static block loads the library when the class is initialized. If that fails,
 * ensureSoLoaded can retry from a caller-given path and then from a bundled file; native methods
 * work only once one of these loads succeeds. Callers get one shared instance from getInstance and
 * drive capture, preview, publishing, playback, mixing and audio settings through the native
 * methods. The public on... methods hand each event to the ZegoLiveCallback_jni registered with
 * setZegoLiveCallback_jni. With no listener set, event methods do nothing and the audio and buffer
 * methods return pass-through or fixed fallback values. The publish, play, mix and live-event
 * methods first reshape the native arguments, such as error codes and parallel string arrays, into
 * success or stop calls or into maps.
 */
package com.zego.zegoavkit2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.zego.zegoavkit2.callback.ZegoLiveCallback_jni;
import com.zego.zegoavkit2.entities.ZegoPlayStats;
import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;
import com.zego.zegoavkit2.entity.ZegoAudioFrame;
import com.zego.zegoavkit2.entity.ZegoExtPrepSet;
import com.zego.zegoavkit2.utils.SoLoadUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Package-private, so only classes in this package can reach it. All callers share the one
 * instance from getInstance and so share its one listener field.
 */
class ZegoAVKitJNI {

    /**
     * Holds the shared instance, created lazily. getInstance reads it without a lock and assigns
     * it only under the class lock.
     */
    private static ZegoAVKitJNI zegoAVKitJNI = null;
    /**
     * The one listener that every on... method forwards to. It stays null until
     * setZegoLiveCallback_jni is called, and each relay checks it for null before every use.
     */
    private ZegoLiveCallback_jni mZegoLiveCallback_jni;

    /**
     * Records whether the native library is loaded. The static block sets it first and
     * ensureSoLoaded may set it later; volatile makes a value written on one thread visible to
     * readers on other threads.
     */
    private static volatile boolean hasInitSuccess ;

    static {
        try {
            System.loadLibrary("ZegoAVKit"); // 尝试从 LD_LIBRARY_PATH 位置加载 "libZegoAVKit.so"
            hasInitSuccess = true;
        } catch (UnsatisfiedLinkError e) { // 没找到 so 库
            // The UnsatisfiedLinkError is logged and not rethrown, so class initialization still
            // completes and ensureSoLoaded can try other locations later.
            Log.e("Java_ZegoAVKit","load ZegoAVKit native library failed",e);
            hasInitSuccess = false;
        }
    }

    /**
     * @return	指示库的来源
     * 		  	0 = 不需要加载
     * 		  	1 = 从使用者指定的目录（loadFrom）
     * 			2 = 从 apk 自带的 libs 目录
     * 		-1 = 从使用者指定的目录加载失败
     * 	    -2 = 从 libs 目录加载 libZegoAVKit.so 失败
     */
    static int ensureSoLoaded(Context context,String loadFrom){
        // This 0 survives only when the static block already loaded the library, because each
        // branch below that runs overwrites it.
        int from = 0;

        // The caller's path is tried only when nothing is loaded yet and loadFrom is non-empty. A
        // null or empty loadFrom goes straight to the bundled-file attempt below.
        if (!hasInitSuccess && !TextUtils.isEmpty(loadFrom)) {
            hasInitSuccess = SoLoadUtil.loadSpecialLibrary(loadFrom,context);
            from = hasInitSuccess ? 1 : -1;
        }

        // This also runs after a failed caller-path attempt. In that case the -1 just set is
        // replaced by 2 or -2 from this step, depending on whether the bundled file loads.
        if(!hasInitSuccess){
            hasInitSuccess = SoLoadUtil.loadSoFile("libZegoAVKit.so",context);
            from = hasInitSuccess ? 2 : -2;
        }
        // Example: the static load failed, loadFrom is empty and libZegoAVKit.so loads from the
        // bundled libs, so the first branch is skipped and the result is 2.
        return from;
    }



    /**
     * Returns the shared instance and creates it on first use. The second null check inside the
     * lock keeps two threads that both saw null from each making an instance.
     */
    public static ZegoAVKitJNI getInstance() {

        if (zegoAVKitJNI == null) {
            synchronized (ZegoAVKitJNI.class){
                if (zegoAVKitJNI == null) {

                    zegoAVKitJNI = new ZegoAVKitJNI();
                }
            }
        }
        return zegoAVKitJNI;
    }


    // 音频预处理回调
    public ZegoAudioFrame onAudioPrepNew(ZegoAudioFrame audioFrame) {
        // Returns whatever the listener returns, so the listener may swap or change the frame.
        // With no listener the same frame object goes back unchanged and the audio passes through.
        if(mZegoLiveCallback_jni != null) {
            return mZegoLiveCallback_jni.onAudioPrepNew(audioFrame);
        }else {
            return audioFrame;
        }
    }

    // 音频处理回调
    public ZegoAudioFrame onAudioProc(ZegoAudioFrame audioFrame) {
        // Same pass-through rule as the pre-processing relay: the listener's frame is returned if
        // a listener is set, and the input frame otherwise.
        if(mZegoLiveCallback_jni != null) {
            return mZegoLiveCallback_jni.onAudioProc(audioFrame);
        }else {
            return audioFrame;
        }
    }

    /**
     * Relays the new capture size in pixels together with the channel it belongs to. Like every
     * void relay here, it does nothing when no listener is set.
     */
    public void onCaptureVideoSizeChanged(int width, int height, int channelIndex) {
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onCaptureVideoSizeChanged(width, height, channelIndex);
        }
    }

    /**
     * The listener method has a different name here: preview snapshots arrive at the listener as
     * onTakeLocalViewSnapshot, keyed by capture channel.
     */
    public void onPreviewSnapshot(Bitmap bitmap, int channelIndex) {
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onTakeLocalViewSnapshot(bitmap, channelIndex);
        }
    }

    /**
     * Reports the first preview frame for a capture channel, after the same null check on the
     * listener.
     */
    public void onPreviewVideoFirstFrame(int channelIndex) {
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onPreviewVideoFirstFrame(channelIndex);
        }
    }

    /**
     * Quality reports for playback are keyed by stream ID, while publish quality below is keyed by
     * stream ID and capture channel.
     */
    public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality) {
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onPlayQualityUpdate(streamID, quality);
        }
    }

    /**
     * Passes the playback statistics object through without looking at it.
     */
    public void onPlayStatsUpdate(ZegoPlayStats stats) {
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onPlayStatsUpdate(stats);
        }
    }

    /**
     * Relays publish quality with the channel index so the listener can tell simultaneous publish
     * channels apart.
     */
    public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality, int channelIndex) {
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onPublishQualityUpdate(streamID, quality, channelIndex);
        }
    }

    public void onPublishStateUpdate(int errorCode, String streamID, String mixStreamID,
                                     String[] rtmpList, String[] flvList, String[] hlsList, int channelIndex) {

        // The whole success-or-stop choice is skipped when no listener is set, so no map is built.
        if(mZegoLiveCallback_jni != null) {
            // Error code 0 is sent to the listener as a publish success with a map of stream
            // details. Every other code becomes a publish stop.
            if (errorCode == 0){
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("streamID", streamID);
                // The mixStreamID key is added only for a non-empty mix ID, so listeners must
                // check for it. The three URL arrays below are stored as passed in.
                if (!TextUtils.isEmpty(mixStreamID))
                    hashMap.put("mixStreamID", mixStreamID);

                hashMap.put("rtmpList", rtmpList);
                hashMap.put("flvList", flvList);
                hashMap.put("hlsList", hlsList);
                // The streamID is passed both as its own argument and inside the map under the key
                // streamID.
                mZegoLiveCallback_jni.onPublishSucc(streamID, hashMap, channelIndex);
            }else {
                // A nonzero code is relayed with only the code, the stream ID and the channel. The
                // mix ID and URL lists are dropped on this path.
                mZegoLiveCallback_jni.onPublishStop(errorCode, streamID, channelIndex);
            }
        }
    }




    public void onPlayStateUpdate(int errorCode, String streamId, String info) {

        if(mZegoLiveCallback_jni != null) {

            // Same split as publishing: 0 goes to onPlaySucc and any other code goes to
            // onPlayStop. The info string is forwarded in both cases.
            if (errorCode == 0) {
                mZegoLiveCallback_jni.onPlaySucc(streamId, info);
            } else {
                mZegoLiveCallback_jni.onPlayStop(errorCode, streamId, info);
            }
        }
    }

    /**
     * Forwards the channel ID and the raw error code without branching, so the listener reads
     * success or failure from the code itself.
     */
    public void onLoginChannel(String channelID, int errorCode) {
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onLoginChannel(channelID, errorCode);
        }
    }

    /**
     * The native methods from here on are carried out in the loaded library. Calling any of them
     * before a load succeeds throws UnsatisfiedLinkError.
     */
    public native String  version();


    /**
     * Takes the log path, a size and an app name together with an Android Context, and reports the
     * outcome as a boolean.
     */
    public native boolean setLogLevel(String logPath ,int logSize, String appName,Context context);

    public native void setBusinessType(int businessType);

    public native boolean setFilter(int value, int channelIndex);

    public native boolean setAppOrientation(int orientation, int channelIndex);

    /**
     * 采集声音大小
     */
    public native float getCaptureSoundLevel();

    public native float getRemoteSoundLevel(int channelIndex);

    /**
     * Static natives like this one can be called without getInstance; instance natives need the
     * shared object.
     */
    public static native int addPublishTarget(String target, String streamID);

    public static native int deletePublishTarget(String target, String streamID);

    /**
     * Natives without public are package-private and can only be reached through other classes in
     * this package.
     */
    native int activateVideoPlayStream(int streamIndex, boolean active);

    native int activateVideoPlayStreamEx(int streamIndex, boolean active, int videoLayer);

    native int activateAudioPlayStream(int streamIndex, boolean active);

    native int activateAllVideoPlayStream(boolean active);

    native int activateAllAudioPlayStream(boolean active);

    /**
     * Starts the native kit with the numeric app ID, the sign key bytes, a Context and a
     * ClassLoader.
     */
    public native boolean initAVKit(int appID, byte[] signkey,  Context context,
                                    ClassLoader classLoader);
    /**
     *
     * @return 返回是否uninit成功
     */
    public native boolean unInitAVKit();

    /**
     * Returns a boolean right away. The login outcome is reported separately through
     * onLoginChannel with a channel ID and error code.
     */
    public native boolean loginChannel(String channelID, String userID, String userName, int flag);

    public native boolean logoutChannel();

    public native void setVerbose(boolean verbose);

    public static native void logVNotice(String msg);

    public static native void enableAEC(boolean enable);

    public static native void setAECMode(int mode);

    public static native boolean enableAGC(boolean enable);

    public static native void enableDTX(boolean enable);

    public static native void setAudioDeviceMode(int mode);

    static native void enableAudioRouteCallback(boolean enable);

    public native boolean enableCamera(boolean enable, int channelIndex);

    public native boolean enableNoiseSuppress(boolean enable);

    public native void setCaptureVolume(int volume);

    public native void setLoopbackVolume(int volume);

    public static native boolean enableLoopback(boolean enable);

    native boolean enablePlayVirtualStereo(boolean enable, int angle, int streamIndex);
    public native boolean enableMic(boolean enable);

    public native boolean enableSpeaker(boolean enable);

    public static native void setPlayVolume(int volume);

    public static native void setPlayVolume2(int volume, int streamIndex);

    public native boolean setBuiltInSpeakerOn(boolean enable);

    public static native boolean enableMicDevice(boolean enable);

    public static native boolean setAudioDevice(int deviceType, String deviceName);

    /**
     * Playback is addressed by streamIndex, which the remote-view setters and
     * takeRemoteViewSnapshot also take. Success or stop is reported later through
     * onPlayStateUpdate.
     */
    public native boolean startPlayStream(String streamID, int streamIndex, ZegoStreamExtraPlayInfo extraPlayInfo);

    public native boolean stopPlayStream(String streamID);

    native boolean setPlayStreamFocus(int streamIndex);

    native boolean setRecvBufferLevelLimit(int minLevel, int maxLevel, int streamIndex);

    /**
     * Publish calls return a boolean; onPublishStateUpdate reports success or stop later, with
     * stream details.
     */
    public native boolean startPublishMixStream(String streamID, String extraInfo, String mixSteamID,
                                                int config, int channelIndex, int useMainPublish);

    public native boolean stopPublish(int channelIndex, String streamId, int flag);

    public native boolean startPreview(int channelIndex);

    public  native boolean takeLocalViewSnapshot(int channelIndex);

    public native boolean takeRemoteViewSnapshot(int streamIndex);

    public native boolean stopPreview(int channelIndex);

    public native boolean setCaptureFrameRotation(int rotation, int channelIndex);

    public native boolean setFrontCam(boolean front, int channelIndex);

    public native boolean enableCaptureMirror(boolean enable, int channelIndex);

    public native boolean setVideoResolution(int width, int height);

    public native boolean setVideoEncodeResolution(int width, int height, int channelIndex);

    public native boolean setVideoCaptureResolution(int width, int height, int channelIndex);

    public native boolean setVideoBitrate(int bitrate, int channelIndex);

    public native boolean setVideoFPS(int fps, int channelIndex);

    public static native void setPreviewWaterMarkRect(int top, int left, int bottom, int right, int channelIndex);

    public static native void setPublishWaterMarkRect(int top, int left, int bottom, int right, int channelIndex);

    public static native void setWaterMarkImagePath(String path, int channelIndex);

    /**
     * Starts publishing a stream ID with extra info on the given capture channel.
     */
    public native boolean startPublishWithTitle(String streamID, String extraInfo, int channelIndex);



    native int muteAudioPublish(boolean mute, int channelIndex);

    native int muteVideoPublish(boolean mute, int channelIndex);

    public native void setTestEnv(boolean testEnv);

    public native boolean setLocalViewMode(int mode, int channelIndex);

    public native boolean setRemoteViewMode(int mode, int streamIndex);

    public native boolean setVideoMirrorMode(int mode, int channelIndex);

    /**
     * The view is passed as a plain Object, so the Java compiler does not check its type.
     */
    public native boolean setLocalView(Object view, int channelIndex);

    public native boolean setLocalViewBackgroundColor(int backgroundColor, int channelIndex);

    public native boolean setLocalViewRotation(int rotation);

    public native boolean setRemoteView(int streamIndex, Object view);

    public native boolean setRemoteViewBackgroundColor(int backgroundColor, int streamIndex);

    public native boolean setRemoteViewRotation(int rotation, int streamIndex);

    public native boolean setPolishStep( float step, int channelIndex);

    public native boolean setPolishFactor( float factor, int channelIndex);

    public native boolean setWhitenFactor(float factor, int channelIndex);

    public native boolean setSharpenFactor(float factor, int channelIndex);


    public static native boolean enableH265EncodeFallback(boolean enable);



    public native boolean enableRateControl(boolean enable, int channelIndex);

    public static native boolean isVideoDecoderSupported(int codecId);


    public static native boolean isVideoEncoderSupported(int codecId);



    native String getVideoCodecCapabilityList();





    /**
     * Sends the buffer with an explicit length, so dataLength decides how many bytes the native
     * side is told about, not the buffer's size.
     */
    static native int sendRealtimeSequentialData(ByteBuffer buffer, int dataLength, int channelIndex);


    static native void enableAECWhenHeadsetDetected(boolean enable);


    public native void setNetworConnected(boolean connected);

    public native void uploadLog();

    public static native int enablePublishStreamAlignment(boolean enable, int channelIndex);

    public static native boolean requireHardwareEncoder(boolean require);

    public static native boolean requireHardwareDecoder(boolean require);

    public  native boolean enableRemoteViewMirror(boolean enable, int streamIndex);

    public  native boolean enablePreviewMirror(boolean enable, int channelIndex);

    native boolean setAudioSource(int source, int channelIndex);

    public static native boolean enableSelectedAudioRecord(int sampleRate, int channels, int bits);

    public static native boolean setPlayQualityMonitorCycle(int millisecond);

    public static native boolean setPublishQualityMonitorCycle(int millisecond);

    native boolean setVideoSource(int videoSource, int channelIndex, int videoIndex);

    public static native void enableCheckPoc(boolean enable);

    public static native void setCDNPublishTarget(String cdnTarget, int channelIndex);

    static native boolean requireHardwareEncoderByChannel(boolean enable, int channelIndex);

    static native boolean requireHardwareDecoderByChannel(boolean enable, int streamIndex);

    static native void setChannelExtraParam(String param, int channelIndex);

    public static native void setConfig(String config);

    public static native void setPublishConfig(String config, int channelIndex);

    public native boolean setNoiseSuppressMode(int mode);

    public native boolean enableTransientNoiseSuppress(boolean enable);

    native boolean setVideoCodecId(int codecID, int channel);

    public static native void setViewCropRect(int capturePipeScaleMode, int modeContent, int left,
                                              int top,
                                              int width, int height, int channelIndex);

    public static native void setPreviewCropRect(int capturePipeScaleMode, int modeContent,
                                                 int left, int top,
                                                 int width, int height, int channelIndex);

    static native void enableNetTypeCallback(boolean enable);

    public static native void enableVAD(boolean enable);

    static native void enableAudioPostp(boolean enable, String param);

    static native void setAudioPrepAfterLoopbackCallback(boolean enable, ZegoExtPrepSet prepSet);

    public  native boolean enableTorch(boolean enable, int channelIndex);

    public native void setVideoEncoderRateControlConfig(int rateControlMode, int param, int channelIndex);

    public static native void setLatencyMode(int latencyMode);

    public static native void setLatencyModeByChannel(int latencyMode, int channelIndex);

    /**
     * Takes the mix settings as an int array next to the mode.
     */
    native boolean setAudioMixMode(int audioMixMode, int[] mixSetting);

    static native void setAudioPostpCallback(boolean enable, ZegoExtPrepSet prepSet);

    static native void setAudioPrepCallback(boolean enable, ZegoExtPrepSet prepSet);

    public static native void setTrafficControlFocusOn(int streamType, int qualityLevel);

    public static native void enableTrafficControl(int property, boolean enable, int streamType);

    public static native void setMinVideoBitrateForTrafficControl(int minVideoBitrate, int resolutionLevel, int streamType);

    public  native boolean enableBeautifying(int flag, int channelIndex);

    public static native void setDummyCaptureImagePath(String path, int channel);

    /**
     * Returns the value straight from the native library, with no Java-side caching.
     */
    public static native int getMaxPlayChannelCount();

    public static native void setCapturePipelineScaleMode(int mode);
    public static native void setAudioChannelCount(int audioChannelCount);

    public static native void setAudioChannelCountByChannel(int audioChannelCount, int channelIndex);

    public static native boolean setAudioBitrate(int audioBitrate, int channelIndex);

    public static native void setAudioCaptureShiftOnMix(int channelNum);

    static native void enableScreenCaptureEncodeOptimization(boolean enable, int channelIndex);

    public static native void pauseModule(int module);

    public static native void resumeModule(int module);

    // 音频后处理回调，无回调时原样返回
    public ZegoAudioFrame onAudioPostp(ZegoAudioFrame audioFrame, String streamID) {
        // Post-processing follows the same pass-through rule but also passes the stream ID, so one
        // listener can handle several incoming streams.
        if(mZegoLiveCallback_jni != null) {
            return mZegoLiveCallback_jni.onAudioPostp(audioFrame, streamID);
        }else {
            return audioFrame;
        }
    }

    static native void enableRealtimeSequentialDataCallback(boolean enable);

    public void onRecvRealtimeSequentialData(ByteBuffer buffer, String streamId) {
        // Received sequential data is forwarded with the source stream ID. The buffer goes to the
        // listener as the same object that was passed in.
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onRecvRealtimeSequentialData(buffer, streamId);
        }
    }

    public void onAudioRecordCallback(byte[] bufBuffer, int dataLen, int sampleRate, int channelNum, int bitdepth) {
        if(mZegoLiveCallback_jni != null) {
            // Relays raw recorded audio with its length, sample rate, channel count and bit depth,
            // so the listener can read the bytes without guessing the format.
            mZegoLiveCallback_jni.onAudioRecordCallback(bufBuffer, dataLen, sampleRate, channelNum, bitdepth);
        }

    }

    public void onAudioRouteChange(int audioRoute) {
        // The audio route value is forwarded as a plain int without translation.
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onAudioRouteChange(audioRoute);
        }
    }

    public void onRecvRemoteAudioFirstFrame(String streamID) {
        // The three remote first-frame relays are keyed only by stream ID, with no stream index.
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onRecvRemoteAudioFirstFrame(streamID);
        }
    }

    public void onRecvRemoteVideoFirstFrame(String streamID) {
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onRecvRemoteVideoFirstFrame(streamID);
        }
    }

    public void onRenderRemoteVideoFirstFrame(String streamID) {
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onRenderRemoteVideoFirstFrame(streamID);
        }
    }

    public void onRemoteCameraStatusUpdate(String streamID, int status, int channelIndex) {
        // The remote camera, mic and speaker status relays all pass the stream ID, the status int
        // and a channel index unchanged.
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onRemoteCameraStatusUpdate(streamID, status, channelIndex);
        }
    }

    public void onRemoteMicStatusUpdate(String streamID, int status, int channelIndex) {
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onRemoteMicStatusUpdate(streamID, status, channelIndex);

        }
    }

    public void onRemoteSpeakerStatusUpdate(String streamID, int status, int channelIndex) {
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onRemoteSpeakerStatusUpdate(streamID,status,channelIndex);
        }
    }

    public void onDeviceError(String errorMsg, int deviceType) {
        // Forwards the device error message with the numeric device type.
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onDeviceError(errorMsg,deviceType);
        }
    }


    public void onVideoSizeChanged(String streamID, int width, int height) {
        // Remote video size changes are keyed by stream ID, while capture size changes above are
        // keyed by channel index.
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onVideoSizeChanged(streamID,width,height);
        }
    }

    public void onLogWillOverwrite() {
        // Takes no arguments and only tells the listener that a log overwrite is about to happen.
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onLogWillOverwrite();
        }
    }

    public void onAVEngineStart() {
        // Engine start and stop are separate listener calls with no arguments.
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onAVEngineStart();
        }
    }

    public void onAVEngineStop() {
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onAVEngineStop();
        }
    }

    public void onSendLocalVideoFirstFrame(int channelIndex) {
        // Local first-frame send events are keyed by capture channel, for both video and audio.
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onSendLocalVideoFirstFrame(channelIndex);
        }
    }

    public void onSendLocalAudioFirstFrame(int channelIndex) {
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onSendLocalAudioFirstFrame(channelIndex);
        }
    }

    public void onRenderSnapshot(Bitmap bitmap, int streamIndex) {
        // Remote-view snapshots arrive at the listener as onTakeRemoteViewSnapshot, keyed by
        // playback stream index.
        if(mZegoLiveCallback_jni != null) {
            mZegoLiveCallback_jni.onTakeRemoteViewSnapshot(bitmap, streamIndex);
        }
    }

    public void onNetTypeChange(int netType){
        // Forwards the network type int without interpreting it.
        if(mZegoLiveCallback_jni != null){
            mZegoLiveCallback_jni.onNetTypeChange(netType);
        }
    }

    public void onLiveEvent(int errorCode, String[] keys, String[] information) {
        if(mZegoLiveCallback_jni != null) {
            // Builds a string map from two parallel arrays before forwarding it with the error
            // code.
            HashMap<String, String> mp = new HashMap<String, String>();
            // Only indexes present in both arrays are paired, so extra entries in the longer array
            // are dropped. Example: three keys and two values give a map of two entries.
            int loopCount = keys.length <= information.length ? keys.length : information.length;
            for (int i = 0; i < loopCount; i++) {
                // If a key repeats, the later value replaces the earlier one.
                mp.put(keys[i], information[i]);
            }
            mZegoLiveCallback_jni.onLiveEvent(errorCode, mp);
        }
    }

    public void onVideoDecoderError(int streamIndex, int errorCode, String streamID) {
        if(mZegoLiveCallback_jni != null){
            // Decoder errors carry both the stream index and the stream ID. Encoder errors below
            // carry the size and codec ID instead.
            mZegoLiveCallback_jni.onVideoDecoderError(streamIndex,errorCode,streamID);
        }
    }
    public void onVideoEncoderError(int width, int height, int codecId) {
        if(mZegoLiveCallback_jni != null){
            mZegoLiveCallback_jni.onVideoEncoderError(width,height,codecId);
        }
    }

    public void onCaptureVideoFirstFrame(int channelIndex) {
        if(mZegoLiveCallback_jni != null){
            mZegoLiveCallback_jni.onCaptureVideoFirstFrame(channelIndex);
        }
    }
    public void onVideoEncoderChanged(int codecId, int width, int height) {
        // Forwards the new encoder's codec ID and size in the order the listener method expects.
        if(mZegoLiveCallback_jni != null){
            mZegoLiveCallback_jni.onVideoEncoderChanged(codecId, width, height);
        }
    }

    public void onSendRealtimeSequentialData(int dataLen, int channelIndex) {
        // Reports the data length and channel for sent sequential data.
        if(mZegoLiveCallback_jni != null){
            mZegoLiveCallback_jni.onSendRealtimeSequentialData(dataLen, channelIndex);
        }
    }

    public void onMixStreamConfigUpdate(int error, String streamID, String[] rtmpList, String[] flvList, String[] hlsList) {
        // Unlike onPublishStateUpdate, the map is built for every error code, and mixStreamID is
        // always stored, even when null or empty.
        if(mZegoLiveCallback_jni != null) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("mixStreamID", streamID);
            hashMap.put("rtmpList", rtmpList);
            hashMap.put("flvList", flvList);
            hashMap.put("hlsList", hlsList);
            // The error code goes through unchanged and one listener method handles both success
            // and failure.
            mZegoLiveCallback_jni.onMixStreamConfigUpdate(error, streamID, hashMap);
        }
    }

    public void onUpdatePublishTargetState(int error, String info, int channelIndex) {
        if(mZegoLiveCallback_jni != null){
            // Forwards publish-target update results with their info string and channel index.
            mZegoLiveCallback_jni.onUpdatePublishTargetState(error, info, channelIndex);
        }
    }

    public ByteBuffer getInputBuffer(int index) {
        // With no listener this returns null instead of a buffer.
        if(mZegoLiveCallback_jni != null){
            return mZegoLiveCallback_jni.getInputBuffer(index);
        }else {
            return null;
        }
    }

    public int dequeueInputBuffer(int timeoutUs, int codecID,
                                         int decoderIndex) {
        // With no listener this returns -1, so there is no index to use with getInputBuffer or
        // queueInputBuffer.
        if(mZegoLiveCallback_jni != null){
            return mZegoLiveCallback_jni.dequeueInputBuffer(timeoutUs, codecID,
                    decoderIndex);
        }else {
            return -1;
        }
    }

    public void queueInputBuffer(int index, int offset, int size, int pts, int flags) {
        // With no listener the queue request is silently dropped.
        if(mZegoLiveCallback_jni != null){
            mZegoLiveCallback_jni.queueInputBuffer(index, offset, size, pts, flags);
        }
    }

    /**
     * Replaces any earlier listener. Passing null puts every relay back into its no-listener
     * behavior.
     */
    public void setZegoLiveCallback_jni(ZegoLiveCallback_jni zegoLiveCallback_jni) {
        mZegoLiveCallback_jni = zegoLiveCallback_jni;
    }
}
