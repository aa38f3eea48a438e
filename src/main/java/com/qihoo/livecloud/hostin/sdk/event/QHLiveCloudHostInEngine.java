package com.qihoo.livecloud.hostin.sdk.event;

import android.view.View;

import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * 签约厂商 sdk 统一接口类.
 */
public interface QHLiveCloudHostInEngine {

    /**
     * 错误类型
     */
    interface ErrorType {
        /**
         * ErrorType values 3601 to 3603 lie above every ErrorCode value (the largest is 2000), so
         * a handler that gets either kind in the same int can tell them apart.
         */
        int JOIN_ERR = 3601;
        int PUBLISH_ERR = 3602;
        int RTMP_ERR = 3603;
    }

    /**
     * 用户离线原因
     */
    interface UserOfflineReason {

        // 用户离开
        int USER_OFFLINE_QUIT = 0;
        // 用户遇到掉线了
        int USER_OFFLINE_DROPPED = 1;
    }

    /**
     * 错误码
     */
    interface ErrorCode {

        // No error
        int ERR_OK = 0;
        /**
         * All codes below share one int space across several groups: 1 to 19, 101 to 120, 1001 to
         * 1603, 2000, and negative groups from -101 down to -10087. Each value must stay unique. A
         * switch over two equal constants will not compile, and callers could not tell the two
         * causes apart.
         */
        int ERR_FAILED = 1;
        int ERR_INVALID_ARGUMENT = 2;
        int ERR_NOT_READY = 3;
        int ERR_NOT_SUPPORTED = 4;
        int ERR_REFUSED = 5;
        int ERR_BUFFER_TOO_SMALL = 6;
        int ERR_NOT_INITIALIZED = 7;
        int ERR_INVALID_VIEW = 8;
        int ERR_NO_PERMISSION = 9;
        int ERR_TIMEDOUT = 10;
        int ERR_CANCELED = 11;
        int ERR_TOO_OFTEN = 12;
        int ERR_BIND_SOCKET = 13;
        int ERR_NET_DOWN = 14;
        int ERR_NET_NOBUFS = 15;
        int ERR_INIT_VIDEO = 16;
        int ERR_JOIN_CHANNEL_REJECTED = 17;
        int ERR_LEAVE_CHANNEL_REJECTED = 18;
        int ERR_ALREADY_IN_USE = 19;

        int ERR_LOAD_MEDIA_ENGINE = 1001;
        int ERR_START_CALL = 1002;
        int ERR_START_CAMERA = 1003;
        int ERR_START_VIDEO_RENDER = 1004;
        int ERR_ADM_GENERAL_ERROR = 1005;
        int ERR_ADM_JAVA_RESOURCE = 1006;
        int ERR_ADM_SAMPLE_RATE = 1007;
        int ERR_ADM_INIT_PLAYOUT = 1008;
        int ERR_ADM_START_PLAYOUT = 1009;
        int ERR_ADM_STOP_PLAYOUT = 1010;
        int ERR_ADM_INIT_RECORDING = 1011;
        int ERR_ADM_START_RECORDING = 1012;
        int ERR_ADM_STOP_RECORDING = 1013;
        /**
         * Declaration order carries no meaning here. 1018 is declared before 1017, and 1014 and
         * 1016 are not defined. Check a new code against the whole interface, not just against its
         * neighbours.
         */
        int ERR_ADM_RUNTIME_PLAYOUT_ERROR = 1015;
        int ERR_ADM_RECORD_AUDIO_FAILED = 1018;
        int ERR_ADM_RUNTIME_RECORDING_ERROR = 1017;
        int ERR_ADM_INIT_LOOPBACK = 1022;
        int ERR_ADM_START_LOOPBACK = 1023;


        int ERR_VDM_CAMERA_NOT_AUTHORIZED = 1501;

        // error code on video call engine
        int ERR_VCM_UNKNOWN_ERROR = 1600;
        int ERR_VCM_ENCODER_INIT_ERROR = 1601;
        int ERR_VCM_ENCODER_ENCODE_ERROR = 1602;
        int ERR_VCM_ENCODER_SET_ERROR = 1603;

        // RTMP
        int ERR_RTMP_PUSH_FAILED = 2000;

        /**
         * The negative codes interleave across blocks. -203 and -205 are declared further down,
         * and -151 and -152 below belong to the -150 to -157 series in the mix stream block. Check
         * the full list before picking a value.
         */
        int ERR_TEMP_BROKEN = -200;
        int ERR_FATAL_ERR = -201;
        int ERR_CREATESTREAM_ERROR = -202;
        int ERR_NOSTREAM_ERROR = -204;
        int ERR_DNS_RESOLVE_ERROR = -206;
        int ERR_LOW_FPS = -300;

        int ERR_MIXSTREAM_FAILED = -151;
        int ERR_MIXSTREAM_STOP_FAILED = -152;
        int ERR_LOGIC_SERVER_NETWORK_ERROR = -205;
        int ERR_NOT_LONGIN_ERROR = -207;
        int ERR_UNKNOWN_ERROR = -208;
        int ERR_FETCH_STREAM_ERROR = -203;
        int ERR_PUBLISH_BAD_NAME_ERROR = -209;
        int ERR_HTTP_DNS_RESOLVE_ERROR = -210;

        // mix stream
        int ERR_MIXSTREAM_INPUT_NOT_EXIST = -150;
        int ERR_MIXSTREAM_INPUT_PARAMETER_ERR = -153;
        int ERR_MIXSTREAM_OUTPUT_PARAMETER_ERR = -154;
        int ERR_MIXSTREAM_INPUT_RATIO_ERR = -155;
        int ERR_MIXSTREAM_OUTPUT_RATIO_ERR = -156;
        int ERR_MIXSTREAM_NO_OPEN = -157;

        // 外部渲染
        int  ERR_NO_USE_EXTERNAL_RENDER = -101;  // 未使用外部渲染
        int  ERR_NO_SET_EXTERNAL_RENDER_CALLBACK =  -102; // 未设置外部渲染的callback

        /**
         * The -601 to -605 block is separate from the -600 range of nothing else. A new code near
         * it must not fall into -601 to -605.
         */
        int ERROR_ZEGOAVKIT_IS_NULL =  -601;
        int ERROR_UID_IS_NULL =  -602;
        int ERROR_STREADID_IS_NULL =  -603;
        int ERROR_REPEAT_SETUPREMOTEVIDEO =  -604;
        int ERROR_REPEAT_REMOVEREMOTEVIDEO =  -605;

        /**
         * 109 is declared after 110, and 103 to 108 and 117 to 119 are unused. Only the numeric
         * value matters to callers.
         */
        int ERR_INVALID_APP_ID = 101;
        int ERR_INVALID_CHANNEL_NAME = 102;
        int ERR_INVALID_CHANNEL_KEY = 110;
        int ERR_CHANNEL_KEY_EXPIRED = 109;
        int ERR_CONNECTION_INTERRUPTED = 111;
        int ERR_CONNECTION_LOST = 112;
        int ERR_NOT_IN_CHANNEL = 113;
        int ERR_SIZE_TOO_LARGE = 114;
        int ERR_BITRATE_LIMIT = 115;
        int ERR_TOO_MANY_DATA_STREAMS = 116;
        int ERR_DECRYPTION_FAILED = 120;

        // sei 相关ERROR
        int  ERR_SEI_CONTENT_NULL = -10085;
        /**
         * The SEI codes sit at -10085 to -10087, far from every other range, so they cannot clash
         * with the small negative codes above.
         */
        int  ERR_SEI_LENGTH_OVERRUN = -10086;
        int  ERR_SEI_INTERNAL_ERROR = -10087;

    }

    /**
     * The video profile.
     */
    interface VideoProfile {
        /**
         * Profile values are not contiguous (22, 23, 30, 32, 33, ...). Compare them by equality.
         * Never treat them as array indexes or loop over a numeric range.
         */
        int VIDEO_PROFILE_240P_3 = 22;
        int VIDEO_PROFILE_240P_4 = 23;

        int VIDEO_PROFILE_360P = 30;
        int VIDEO_PROFILE_360P_3 = 32;
        int VIDEO_PROFILE_360P_4 = 33;
        int VIDEO_PROFILE_360P_6 = 35;
        int VIDEO_PROFILE_360P_9 = 38;

        int VIDEO_PROFILE_480P_3 = 42;
        int VIDEO_PROFILE_480P_6 = 45;
        int VIDEO_PROFILE_480P_8 = 47;
        int VIDEO_PROFILE_480P_9 = 48;

        int VIDEO_PROFILE_720P = 50;
        int VIDEO_PROFILE_720P_3 = 52;


    }

    /**
     * 视频渲染模式
     */
    interface RenderMode {
        /**
         * Render modes start at 1, so 0 is not a mode. QHMixStreamRegion.renderMode defaults to 1,
         * which equals RENDER_MODE_HIDDEN.
         */
        int RENDER_MODE_HIDDEN = 1;
        int RENDER_MODE_FIT = 2;
        int RENDER_MODE_SCALETOFILL = 3;
    }

    String getParameter(String key, String args);

    /**
     * 设置参数
     *
     * @param parameters 参数
     */
    int setParameters(String parameters);

    long getNativeHandle();

    /**
     * 销毁引擎
     */
    void destroy();

    /**
     * 释放引擎
     */
    void releaseEngine(boolean sync);

    /**
     * The four ints go in the order width, height, fps, bitrate, and nothing checks them at
     * compile time. QHLiveCloudTranscodeConfig takes bitrate before frame rate, so do not copy
     * argument lists between the two.
     */
    int setLowStreamConfig(int width, int height, int fps, int bitrate);

    /**
     * 是否使用硬件编码
     */
    int useHardwareEncoder(boolean usePreVideoDecoder);

    /**
     * Initializes the video view of a video call.
     *
     * @param view 本地视频容器
     */
    int setupLocalVideo(View view, int type, String streamId);

    /**
     * Initializes the video view of a remote user.
     * <p>
     * This method initializes the video view of a remote stream on the local device. It affects only
     * the video view that the local user sees.
     *
     * @param view  远端视频容器
     * @param type  Type of video source.
     * @param uId   远端视频流id
     * @param token Token authentication identifier.
     */
    int setupRemoteVideo(Object view, int type, String uId, String token);

    /**
     * Removes the video view of a remote user.
     */
    int removeRemoteVideo(String uId, String streamId);

    /**
     * Sets the local video renderer.
     */
    int setLocalVideoExternalRender(QHLocalVideoRenderCallback render);

    /**
     * Sets the remote video renderer of the specified stream.
     */
    int setRemoteVideoExternalRender(String token, String streamId, QHExternalRenderCallback externalRender);


    /**
     * Define the local view render mode.
     *
     * @param mode Specifies the local video view mode. See {@link RenderMode}
     */
    int setLocalRenderMode(int mode);

    /**
     * Sets the remote video view mode. You can call this method multiple times to change the remote
     * video view mode.
     *
     * @param userId Remote user ID.
     * @param mode   Remote video display mode. See {@link RenderMode}
     */
    int setRemoteRenderMode(String userId, int mode);

    /**
     * Enables local video.
     */
    int enableLocalVideo(boolean enabled);

    /**
     * Returns whether the video encoder of the codec type is supported.
     */
    boolean isVideoEncoderSupported(@QHVCVideoCodecType int codecType);


    /**
     * Returns whether the video decoder of the codec type is supported.
     */
    boolean isVideoDecoderSupported(@QHVCVideoCodecType int codecType);


    /**
     * Sets the audio device mode.
     *
     * @param mode See {@link QHAudioDeviceMode}
     */
    int setAudioDeviceMode(int mode);

    /**
     * Sets the "Echo acoustic cancellation" mode.
     *
     * @param mode "Echo acoustic cancellation" mode
     */
    int setAECMode(int mode);

    /**
     * Sets the mode of "Noise Suppression".
     *
     * @param mode The "Noise Suppression" mode
     */
    int setNoiseSuppressMode(int mode);

    /**
     * Sets the preset parameters of the local audio voice reverberation.
     *
     * @param reverberationType The preset mode of local audio voice reverberation. See {@link QHLiveCloudAudioReverbPreset}
     */
    int setReverbPreset(int reverberationType);

    /**
     * Sets the local audio equalization parameter with the specified frequency band and gain.
     *
     * @param bandFrequency The center frequency of the audio equalizer.
     * @param bandGain      The gain of the equalizer band.
     */
    int setLocalVoiceEqualization(int bandFrequency, int bandGain);

    /**
     * Sets the voice beautifier parameters.
     */
    int setVoiceBeautifierParameters(int mode, int param_1, int param_2);

    /**
     * Sets the preset voice beautifier effects.
     *
     * @param preset The preset voice beautifier effects.
     */
    int setVoiceBeautifierPreset(int preset);

    /**
     * Sets the preset audio effects.
     *
     * @param preset The preset audio effects.
     */
    int setAudioEffectPreset(int preset);

    /**
     * Joins the channel with a user ID.
     *
     * @param vendorKey 鉴权生成的token
     * @param roomId    房间号
     * @param vendorUid 用户id
     */
    int joinChannel(String vendorKey, String roomId, int vendorUid);

    /**
     * Joins the channel with a user ID.
     *
     * @param vendorKey 鉴权生成的token
     * @param roomId    房间号
     * @param optInfo   附加信息
     * @param vendorUid 用户id
     */
    int joinChannel(String vendorKey, String roomId, String optInfo, int vendorUid);

    /**
     * Joins the channel with a user ID and extra parameters.
     */
    int joinChannel(String vendorKey, String vendorChannelId, String optInfo, int vendorUid, Map<String, Object> params);

    /**
     * Leaves the channel.
     */
    int leaveChannel();

    /**
     * Sets the playback position of the audio mixing file.
     */
    int setAudioMixingPosition(int pos);

    /**
     * Starts mixing the local audio file with the microphone.
     *
     * @param filePath 文件的绝对路径
     * @param loopback false只传本地，只有本地用户听到音乐； true 推流和本地都传，所有用户听到音乐
     * @param cycle    循环次数
     * @param startPos 起始位置
     */
    int startAudioMixing(String filePath, boolean loopback, int cycle, int startPos);

    /**
     * Stops playing and mixing the music file. 停止播放和混合音乐文件
     */
    int stopAudioMixing();

    /**
     * Pauses playing and mixing the music file.
     */
    int pauseAudioMixing();

    /**
     * Resumes playing and mixing the music file.
     */
    int resumeAudioMixing();

    /**
     * Adjusts the volume during audio mixing.
     *
     * @param volume Audio mixing volume.
     */
    int adjustAudioMixingVolume(int volume);

    /**
     * Adjusts the volume of audio mixing for local playback. 调整本地音乐音量
     */
    int adjustAudioMixingPlayoutVolume(int volume);

    /**
     * Adjusts the volume of audio mixing for publishing (sending to the remote user).
     */
    int adjustAudioMixingPublishVolume(int volume);


    int getAudioMixingPlayoutVolume();

    int getAudioMixingPublishVolume();

    int getAudioMixingDuration();

    int getAudioMixingCurrentPosition();

    /**
     * Sets the audio effect parameters.
     */
    int setAudioEffectParameters(int preset, int paramOne, int paramTwo);

    /**
     * Sets the local voice pitch.
     */
    int setLocalVoicePitch(double pitchLevel);

    /**
     * Sets local voice reverberation.
     */
    int setLocalVoiceReverb(int reverbKey, int value);

    /**
     * Controls the speakerphone.
     */
    int setEnableSpeakerphone(boolean enabledBulk);

    /**
     * Gets whether the Speakerphone mode is enabled.
     */
    boolean isSpeakerphoneEnabled();

    /**
     * Stops/Resumes sending the local audio stream.
     *
     * @param mute true: the microphone is muted. false: the microphone is enabled.
     */
    int muteLocalAudioStream(boolean mute);

    /**
     * Change the volume of capture device.
     */
    int setCaptureVolume(int volume);

    /**
     * Stops/Resumes receiving all remote audio stream.
     *
     * @param mute
     *                - true  :  Stops receiving all remote audio streams.
     *                - false  :  All remote audio streams are received.
     */
    int muteAllRemoteAudioStreams(boolean mute);

    /**
     * Stops/Resumes receiving remote audio stream.
     *
     * @param uid  Remote user ID.
     * @param mute Stop/Resume receiving specific remote audio stream.
     *             <p>
     *             - true:  Stop receiving the specific remote audio stream.
     *             <p>
     *             - false:  Receive the specific remote audio stream.
     */
    int muteRemoteAudioStream(String uid, boolean mute);

    /**
     * Stops/Resumes sending the local video stream.
     *
     * @param mute
     *                - true  :  Stop sending the video stream.
     *                - false  :  Send the video stream.
     */
    int muteLocalVideoStream(boolean mute);

    /**
     * Stops/Resumes receiving all remote video streams.
     *
     * @param mute
     *                - true  :  Stops receiving all remote video streams.
     *                - false  :  Receives all remote video streams.
     */
    int muteAllRemoteVideoStreams(boolean mute);

    /**
     * Stops/Resumes receiving a specified remote video stream.
     *
     * @param vendorUid Remote user ID.
     * @param muted     - true  :  Stops receiving the specified video streams.
     *                  - false  :  Receives the specified video streams.
     */
    int muteRemoteVideoStream(String vendorUid, boolean muted);

    /**
     * Sets the video stream type to subscribe to.
     *
     * @param vendorUid  Remote user ID.
     * @param streamType Stream type.
     */
    int setRemoteVideoStreamType(String vendorUid, int streamType);

    /**
     * Enables the audio volume indication.
     *
     * @param interval   - <=0   :  Disables the volume indication.
     *                   - >0   : Sets the interval of the onAudioVolumeIndication callback.
     * @param smooth     Not supported.
     */
    int enableAudioVolumeIndication(int interval, int smooth);

    /**
     * Enables/Disables in-ear monitoring.
     */
    int enableInEarMonitoring(boolean enabled);

    /**
     * @param volume The volume of in-ear monitoring.
     */
    int setInEarMonitoringVolume(int volume);

    /**
     * Sets the audio profile.
     */
    int setAudioProfile(int profile, int reverb);

    /**
     * 开启/关闭美颜采集
     */
    int enableBeautyCapture(boolean enabled);

    /**
     * Starts an audio recording.
     *
     * @param filePathName The absolute path (including file name and extension) of the recording file.
     */
    int startAudioRecording(String filePathName);

    /**
     * Stops an audio recording.
     */
    int stopAudioRecording();

    /**
     * Starts the local video preview.
     */
    int startPreview();

    /**
     * Stops the local video preview.
     */
    int stopPreview();

    /**
     * 设置音频帧回调
     */
    int setAudioFrameCallback(QHHostinAudioFrameCallback callback);

    /**
     * 设置本地音频帧回调
     *
     * @param options 音频参数，参考 {@link QHAudioParams}
     */
    int setLocalAudioFrameCallback(QHHostinLocalAudioCallback callback, QHAudioParams options);


    /**
     * 设置视频混流配置
     *
     * @param config 视频混流配置
     */
    int setMixStreamInfo(QHMixStreamConfig config);

    /**
     * 更新视频混流配置
     *
     * @param regions 混流配置数组
     */
    int updateMixStreamConfig(QHMixStreamRegion[] regions);

    /**
     * Switch between front and rear cameras.
     */
    int switchCamera();

    /**
     * Enables the video function.
     */
    int enableVideo();

    /**
     * Disables the video function.
     */
    int disableVideo();

    /**
     * 开启旁路直播的进行转码的配置
     * @param config 转码配置
     */
    int setTranscodeToH264StreamConfig(boolean enable,QHLiveCloudTranscodeConfig config);
    int enableDualStreamMode(boolean enabled);

    /**
     * 设置频道模式
     *
     * @param role 频道模式
     */
    int setChannelProfile(int role);

    /**
     * Sets the encryption mode.
     *
     * @param mode the encryption mode.
     */
    int setEncryptionMode(String mode);

    /**
     * Sets the encryption password.
     *
     * @param secret The encryption password.
     */
    int setEncryptionSecret(String secret);

    /**
     * 设置接收缓冲区级别的限制
     */
    int setRecvBufferLevelLimit(int minLevel, int maxLevel);

    /**
     * 设置订阅音频的白名单
     */
    int setSubscribeAudioAllowlist(int[] uids);

    /**
     * 设置订阅音频的黑名单
     */
    int setSubscribeAudioBlocklist(int[] uids);

    /**
     * 设置订阅视频的白名单
     */
    int setSubscribeVideoAllowlist(int[] uids);

    /**
     * 设置订阅视频的黑名单
     */
    int setSubscribeVideoBlocklist(int[] uids);

    /**
     *  Stops recording the audio and video on the server.
     */
    int stopRtmpStream();

    /**
     * 开启H265推流
     */
    int enablePushH265Stream(boolean H265);

    /**
     * 开启/关闭声音位置提示
     */
    int enableSoundPositionIndication(boolean enabled);

    /**
     * 设置变声预设
     */
    int setVoiceConversionPreset(int fx);

    /**
     * 鉴权生成的token
     *
     * @param newToken 鉴权生成的token
     */
    int renewChannelKey(String newToken);

    /**
     * 描述：启动Rtmp推流功能
     */
    int startRtmpStream();

    /**
     * 发送SEI信息
     *
     * @param content 发送内容
     */
    int sendMediaSideInfo(byte[] content);

    /**
     * 设置SEI信息回调
     */
    int setMediaSideCallback(QHLiveCloudMediaSideCallback mediaCallback);


    /**
     * 设置视频属性
     */
    int setVideoProfile(int profile, boolean swapWidthAndHeight);

    int setVideoProfileEx(int width, int height, int profile, int peerProfile);

    /**
     * 设置视频编码配置
     */
    int setVideoEncoderConfiguration(int width, int height, QHLiveCloudConstant.FRAME_RATE frameRate, int bitrate,
            QHLiveCloudConstant.ORIENTATION_MODE orientationMode);

    /**
     * 设置是否优先使用耳机
     */
    void setPreferHeadset(boolean headset);

    /**
     * 监听蓝牙耳机事件
     */
    void monitorBluetoothHeadsetEvent(boolean monitor);

    /**
     * 监听网络连接事件
     */
    void monitorConnectionEvent(boolean monitor);

    /**
     * 监听耳机事件
     */
    void monitorHeadsetEvent(boolean monitor);

    /**
     * User IDs here are int, as in joinChannel's vendorUid and the subscribe list arrays. The mute
     * and render methods take String IDs, so both forms must be converted consistently for the
     * same user.
     */
    int setClientRole(int clientRole, int uid);

    /**
     * 音频设备模式
     */
    interface QHAudioDeviceMode {
        /**
         * Device modes start at 1. 0 is not defined, and Auto is 3, not the first value.
         */
        int Communication = 1;
        int General = 2;
        int Auto = 3;
        int Communication2 = 4;
        int Communication3 = 5;
        int General2 = 6;
        int General3 = 7;
        int Communication4 = 8;
    }

    /**
     * 回声消除模式
     */
    interface QHAECMode {
        /**
         * Here 0 is Aggressive and 2 is Soft. In QHANSMode, 0 is LOW and 2 is HIGH, so a larger
         * number does not mean a stronger setting in both.
         */
        int Aggressive = 0;
        int Medium = 1;
        int Soft = 2;
    }

    /**
     * 降噪模式
     */
    interface QHANSMode {

        /**
         * AI is appended as 3, so LOW, MEDIUM and HIGH keep their values 0 to 2.
         */
        int LOW = 0;
        int MEDIUM = 1;
        int HIGH = 2;
        int AI = 3;
    }

    /**
     * 音频帧回调参数
     */
    class QHAudioParams {
        /**
         * Only modes 0 and 2 are defined here, and 1 has no constant. Pass one of these constants
         * rather than a bare number.
         */
        public static final int RAW_AUDIO_FRAME_OP_MODE_READ_ONLY = 0;
        public static final int RAW_AUDIO_FRAME_OP_MODE_READ_WRITE = 2;
        public int sampleRate;
        public int channel;
        public int mode;
        public int samplesPerCall;

        /**
         * Four ints in a row: sampleRate, channel, mode, samplesPerCall. Nothing checks their
         * order or range, and the fields stay public and mutable after construction.
         */
        public QHAudioParams(int sampleRate, int channel, int mode, int samplesPerCall) {
            this.sampleRate = sampleRate;
            this.channel = channel;
            this.mode = mode;
            this.samplesPerCall = samplesPerCall;
        }
    }

    /**
     * A class nested in an interface is implicitly public and static, so it can be created without
     * an engine. It has no constructor, and userID and streamID stay null until assigned.
     */
    class QHMixStreamRegion {
        public String userID;
        public String streamID;
        public int x;
        public int y;
        public int width;
        public int height;
        /**
         * alpha starts at 1.0 (fully opaque). x, y, width, height and zOrder start at 0 as int
         * fields do.
         */
        public double alpha=1.0;
        /**
         * 1 is RenderMode.RENDER_MODE_HIDDEN.
         */
        public int renderMode=1;
        public int zOrder;
    }

    /**
     * SOURCE retention with an empty body: the annotation is not kept in the class file and lists
     * no allowed values. It documents codecType parameters but enforces nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCVideoCodecType {

    }

    interface QHLiveCloudVideoCodecAvc {
        /**
         * Only 0 and 0x03 are defined. The annotation above does not tie these constants to it, so
         * any int compiles where it is used.
         */
        int QHLiveCloudVideoCodecDefault = 0;
        // H265编码
        int QHLiveCloudVideoCodecH265 = 0x03;

    }

    /**
     * The definitioin of QHLiveCloudTranscodeConfig
     *
     * @param width the output width
     * @param height the output height
     * @param vb video bit rate
     * @param frameRate the output video frame rate
     *
     */
    class QHLiveCloudTranscodeConfig {
        public int width;
        public int height;
        public int bitrate;
        public int fps;
        /**
         * vb is stored in bitrate and frameRate in fps. The argument order (width, height,
         * bitrate, frame rate) differs from setLowStreamConfig.
         */
        public QHLiveCloudTranscodeConfig(int width, int height, int vb, int frameRate) {
            this.width = width;
            this.height = height;
            this.bitrate = vb;
            this.fps = frameRate;
        }
        /**
         * new QHLiveCloudTranscodeConfig(1280, 720, 1500, 15) prints "width: 1280, height: 720,
         * bitrate: 1500, fps: 15 ", with a trailing space.
         */
        public String toString() {
            StringBuffer b = new StringBuffer();
            b.append("width: " + width + ", ");
            b.append("height: " + height + ", ");
            b.append("bitrate: " + bitrate + ", ");
            b.append("fps: " + fps + " ");
            return b.toString();
        }
    }

    class QHMixStreamConfig {
        /**
         * canvasWidth, canvasHeight and mixStreamAddr have no setters, so they are fixed at
         * construction. Every other field has a default and a setter.
         */
        private int canvasWidth;
        private int canvasHeight;
        private String mixStreamAddr;
        private int videoFps = 15;
        private int videoBitrate = 600;
        private int mIframeInterval = 2;
        /**
         * The color is kept as a "#RRGGBB" string. setBackgroundColor stores any string without
         * checking this form.
         */
        private String backgroundColor = "#000000";
        private String audioFormat = "aac";
        /**
         * The audio defaults are 44100 Hz and one channel. The getters' comments repeat these
         * values, so change both together.
         */
        private int audioSampleRate = 44100;
        private int audioBitrate = 48;
        private int audioNumsChannel = 1;
        private String appData;

        /**
         * 设置视频混流配置
         * @param canvasWidth 混流后画布的宽
         * @param canvasHeight 混流后画布的高
         * @param mixStreamAddr 混流后的流地址(rtmp)
         */
        public QHMixStreamConfig(int canvasWidth, int canvasHeight,String mixStreamAddr) {
            // The arguments are stored as given. A null address is kept, and toString then prints
            // "null".
            this.canvasWidth = canvasWidth;
            this.canvasHeight = canvasHeight;
            this.mixStreamAddr = mixStreamAddr;
        }

        /**
         * @return 混流配置信息的字符串形式
         */
        public String toString() {
            // new QHMixStreamConfig(640, 360, addr) with the defaults gives "mixStreamAddr: " +
            // addr + ", canvasWidth: 640, canvasHeight: 360, videoFps: 15, videoBitrate: 600,
            // mIframeInterval: 2, backgroundColor: #000000, audioFormat: aac, audioSampleRate:
            // 44100, audioBitrate: 48, audioNumsChannel: 1". The last field has no trailing
            // separator.
            StringBuffer b = new StringBuffer();
            b.append("mixStreamAddr: " + mixStreamAddr + ", ");
            b.append("canvasWidth: " + canvasWidth + ", ");
            b.append("canvasHeight: " + canvasHeight + ", ");
            b.append("videoFps: " + videoFps + ", ");
            b.append("videoBitrate: " + videoBitrate + ", ");
            // The label is the field name mIframeInterval, not the accessor name
            // getIframeInterval. Anything reading this string must match the label.
            b.append("mIframeInterval: " + mIframeInterval + ", ");
            b.append("backgroundColor: " + backgroundColor + ", ");
            b.append("audioFormat: " + audioFormat + ", ");
            b.append("audioSampleRate: " + audioSampleRate + ", ");
            b.append("audioBitrate: " + audioBitrate + ", ");
            b.append("audioNumsChannel: " + audioNumsChannel);
            return b.toString();
        }

        /**
         * 获得直播间混流音频码率设置,默认48
         * @return 直播间混流音频码率设置
         */
        public int getAudioBitrate() {
            return audioBitrate;
        }

        /**
         * 获得直播间混流音频格式设置,默认aac
         * @return 直播间混流音频格式设置
         */
        public String getAudioFormat() {
            return audioFormat;
        }

        /**
         * 获得直播间混流音频的通道数设置:默认单通道
         * @return 直播间混流音频通道数的设置
         */
        public int getAudioNumsChannel() {
            return audioNumsChannel;
        }

        /**
         * 获得直播间混流音频的采样频率,默认44100
         * @return 混流音频的采样频率
         */
        public int getAudioSampleRate() {
            return audioSampleRate;
        }
        /**
         * 获得直播间混流背景颜色,默认黑色
         * @return 直播间混流背景颜色
         */
        public String getBackgroundColor() {
            return backgroundColor;
        }

        /**
         * 获得直播间混流画布的高
         * @return 直播间混流画布的高
         */
        public int getCanvasHeight() {
            return canvasHeight;
        }

        /**
         * 获得直播间混流画布的宽
         * @return 直播间混流画布的宽
         */
        public int getCanvasWidth() {
            return canvasWidth;
        }
        /**
         * 获得直播间混流I帧间隔
         * @return 直播间混流I帧间隔
         */
        public int getIframeInterval() {
            return mIframeInterval;
        }
        /**
         * 获得直播间混流地址
         * @return 直播间混流地址
         */
        public String getMixStreamAddr() {
            return mixStreamAddr;
        }

        /**
         * 获得直播间混流视频码率
         * @return 获得直播间混流视频码率
         */
        public int getVideoBitrate() {
            return videoBitrate;
        }
        /**
         * 获得直播间混流帧率
         * @return 获得直播间混流帧率
         */
        public int getVideoFps() {
            return videoFps;
        }

        /**
         * The setters store any value, including zero, negatives or null, and nothing here checks
         * them.
         */
        public void setAudioBitrate(int audioBitrate) {
            this.audioBitrate = audioBitrate;
        }

        public void setAudioFormat(String audioFormat) {
            this.audioFormat = audioFormat;
        }

        public void setAudioNumsChannel(int audioNumsChannel) {
            this.audioNumsChannel = audioNumsChannel;
        }

        public void setAudioSampleRate(int audioSampleRate) {
            this.audioSampleRate = audioSampleRate;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setIframeInterval(int iframeInterval) {
            this.mIframeInterval = iframeInterval;
        }

        public void setVideoBitrate(int videoBitrate) {
            this.videoBitrate = videoBitrate;
        }

        public void setVideoFps(int videoFps) {
            this.videoFps = videoFps;
        }
    }

    /**
     * 0 turns reverb off, and 1 to 14 are contiguous presets passed to setReverbPreset. A new
     * preset should take 15 so that existing values keep their meaning.
     */
    interface QHLiveCloudAudioReverbPreset {
        int  QHLiveCloudReverbTypeOff = 0;
        //  软房间
        int  QHLiveCloudReverbTypeSoftRoom = 1;
        //  温暖俱乐部
        int QHLiveCloudReverbTypeWarmClub = 2;
        // 大厅
        int QHLiveCloudReverbTypeConcertHall = 3;
        // 大礼堂
        int QHLiveCloudReverbTypeLargeAuditorium = 4;
        // 录音棚
        int QHLiveCloudReverbTypeRecordingStudio = 5;
        // 地下室
        int QHLiveCloudReverbTypeBasement = 6;
        //  KTV大厅
        int QHLiveCloudReverbTypeKTV = 7;
        // 流行
        int QHLiveCloudReverbTypePopular = 8;
        // 摇滚
        int QHLiveCloudReverbTypeRock = 9;
        // 演唱会
        int QHLiveCloudReverbTypeVocalConcert = 10;
        // 嘻哈风格
        int QHLiveCloudReverbTypeHipHop = 11;
        // 薄雾
        int QHLiveCloudReverbTypeMisty = 12;
        // 3D人声
        int QHLiveCloudReverbType3DVoice = 13;
        // 老式留声机
        int QHLiveCloudReverbTypeGramophone = 14;
    }

}
