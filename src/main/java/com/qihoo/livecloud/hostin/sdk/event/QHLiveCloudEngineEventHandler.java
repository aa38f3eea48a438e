/*
 * Defines the app-side listener for media engine events. Every callback method has an empty body,
 * so a subclass overrides only the events it needs, and a call to any method it leaves alone does
 * nothing. The nested static classes hold data in public mutable fields and carry statistics or
 * volume readings into the callbacks that take them. Their constructors fill only some of the
 * fields. Any field left out keeps Java's default of 0, 0.0 or null until code assigns it
 * directly. The toString of each stats class joins field names and values into one line for
 * logging.
 */
package com.qihoo.livecloud.hostin.sdk.event;

import android.graphics.Rect;

import io.agora.rtc2.UserInfo;

public abstract class QHLiveCloudEngineEventHandler {

    //设置webrtc引擎初始化
    public void onMediaEngineLoadSuccess() {

    }

    //设置 Webrtc 启动通话的回调函数
    public void onMediaEngineStartCallSuccess() {

    }

    //当前活跃说话者回调
    public void onActiveSpeaker(int uid) {

    }

    //音效播放结束回调
    public void onAudioEffectFinished(int soundId) {

    }

    //当混音播放状态发生改变时会回调此函数
    public void onAudioMixingStateChanged(int state, int errorCode) {

    }
    //音频混音文件播放结束
    public void onAudioMixingFinished() {

    }

    /**
     * 加入房间成功回调。
     * 用户加入房间时触发。
     *
     * @param channel
     * @param uid
     * @param elapsed
     */
    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {

    }

    /**
     * 重新加入房间回调
     * 在网络断开后自动重连服务器并成功加入房间时触发
     *
     * @param channel
     * @param uid
     * @param elapsed
     */
    public void onRejoinChannelSuccess(String channel, String uid, int elapsed) {

    }

    /**
     * 音量回调
     *
     * @param speakers
     * @param totalVolume
     */
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {

    }
    //远端音频状态发生改变回调
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    	
    }
  //远端视频状态发生改变回调
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    	
    }

    /**
     * 返回当前通话的统计信息
     *
     * @param stats
     */
    public void onRtcStats(RtcStats stats) {

    }

    /**
     * 警告回调
     *
     * @param warn
     */
    public void onWarning(int warn) {

    }

    /**
     * 出现不可恢复的错误
     * 通常情况是指明engine出现无法继续工作的异常情况了
     *
     * @param err
     * @param msg
     */
    public void onError(int err, int msg) {

    }

    /**
     * token即将过期时回调
     */
    public void onTokenPrivilegeWillExpire(String token) {

    }


    /**
     * Receives the pixel width and height of the first local video frame, plus an elapsed value;
     * overriding it is optional like every other callback here.
     */
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {

    }

    /**
     * 请求获取token回调
     */
    public void onRequestToken() {

    }

    /**
     * 用户离开房间时回调
     */
    public void onLeaveChannel(RtcStats stats) {

    }

    //用户角色切换时触发。
    //例如，将用户角色从观众切换为主播，或从主播切换为观众时
    public void onClientRoleChanged(int oldRole, int newRole) {

    }

    //本地视频发送统计信息回调
    public void onLocalVideoStats(LocalVideoStats localVideoStats) {

    }

    //本地音频发送统计信息回调
    //频繁回调 统计信息包括发送码率，发送采样率，音频声道数
       public void onLocalAudioStats(LocalAudioStats localAudioStats) {

    }

    //本地音频状态发生改变回调
    //当本地音频产生异常时回调改函数
    public void onLocalAudioStateChanged(int state, int error) {

    }

    //本地视频状态发生改变回调
    //回调本地采集视频外部异常状况，视频状态异常回调函数
    public void onLocalVideoStateChanged(int state, int error) {

    }
    //远端音频统计信息回调
    public void onRemoteAudioStats(RemoteAudioStats remoteAudioStats) {

    }
    //远端视频统计信息回调
    public void onRemoteVideoStats(RemoteVideoStats remoteVideoStats) {

    }
    //本地音频路由改变会回调此函数
    public void onAudioRouteChanged(int routing) {

    }
    
    /**
     * 当远端主播开启/关闭视频时触发。如果离开频道后将接收不到此回调
     * @param enabled True 表示视频开启， False 表示视频关闭。
     */
    public void onUserEnableVideo(String uid, boolean enabled) {

    }

    /**
     * 当远端主播开启/关闭本地采集时触发。如果离开频道后将接收不到此回调
     * @param enabled True 表示本地视频采集开启， False 表示本地视频采集关闭。
     */
    public void onUserEnableLocalVideo(int uid, boolean enabled) {

    }

    /**
     * 当远程用户的视频流解码成功后，触发此通知
     *
     * @param uid
     * @param width
     * @param height
     * @param elapsed
     */
    public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {

    }

    /**
     * 其他用户加入房间回调。
     * 有其他用户加入房间时会触发回调
     * @param uid
     * @param elapsed
     */
    public void onUserJoined(String uid, int elapsed) {

    }


    /**
     * 对方离开房间时回调
     *
     * @param uid
     * @param reason
     */
    public void onUserOffline(String uid, int reason) {

    }

    /**
     * 连接中断时回调
     */
    public void onConnectionInterrupted() {

    }

    /**
     * 媒体连接断开时回调
     *
     * @param elapsed
     */
    public void onConnectionLost(int elapsed) {

    }

    //连接状态改变回调
    public void onConnectionStateChanged(int state, int reason) {

    }

    /**
     * 对方音频被静音
     *
     * @param uid
     * @param muted
     */
    public void onUserMuteAudio(String uid, boolean muted) {

    }

    /**
     * 对方视频被关闭回调
     *
     * @param uid
     * @param muted
     */
    public void onUserMuteVideo(String uid, boolean muted) {

    }

    /**
     * 视频停止回调
     */
    public void onVideoStopped() {

    }

    //网络质量回调，txQuality 为上行质量，rxQuality 为下行质量
    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {

    }

    /**
     * 音频质量回调
     *
     * @param uid
     * @param quality
     * @param delay
     * @param lost
     */
    public void onAudioQuality(String uid, int quality, short delay, short lost) {

    }

    /**
     * 音频发流状态改变回调
     *
     * @param channel
     * @param oldState 发送的原始状态
     * @param newState 新的发送状态
     * @param elapsed
     */
    public void onAudioPublishStateChanged(String channel, int oldState, int newState, int elapsed) {

    }

    /**
     * Receives only an elapsed value when the first local audio frame is published; it carries no
     * channel or uid.
     */
    public void onFirstLocalAudioFramePublished(int elapsed) {

    }

    /**
     * The video counterpart of onFirstLocalAudioFramePublished, with the same single elapsed
     * argument.
     */
    public void onFirstLocalVideoFramePublished(int elapsed) {

    }
    //视频发流状态改变回调
    public void onVideoPublishStateChanged(String channel, int oldState, int newState, int elapsed) {

    }

    /**
     * 音频收流状态改变回调
     *
     * @param channel
     * @param uid
     * @param oldState 播放原始状态
     * @param newState 新的播放状态
     * @param elapsed
     */
    public void onAudioSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapsed) {

    }

    /**
     * Mirrors onAudioSubscribeStateChanged for video and takes the same int uid. It has no
     * Javadoc, but its parameters have the same meaning as that method's.
     */
    public void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapsed) {

    }


    /**
     * Takes no arguments, so an override learns only that the event happened.
     */
    public void onCameraReady() {

    }

    //相机曝光区域改变回调
    public void onCameraExposureAreaChanged(Rect rect) {

    }

    //相机对焦区域改变回调
    public void onCameraFocusAreaChanged(Rect rect) {

    }

    //收到远端首帧视频
    public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {

    }

    //对方视频分辨率及旋转方向变化回调
    public void onVideoSizeChanged(String uid, int width, int height, int rotation) {

    }

    /**
     *  网络类型切换时回调
     */
    public void onNetworkTypeChanged(int type) {

    }

    //视频解码器发生错误时回调
    public void onVideoDecoderError(int decoder, int errCode, String error) {

    }

    //视频编码器发生错误时回调
    public void onVideoEncoderError(int errCode, int subCode, int error) {

    }

    //转推状态改变回调
    public void onChannelMediaRelayStateChanged(int state, int code) {

    }

    //转推事件回调
    public void onChannelMediaRelayEvent(int code) {

    }



    //收到数据流消息回调
    public void onStreamMessage(int uid, int streamId, byte[] data) {

    }

    //数据流消息接收错误回调
    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {

    }

    //rtmp推流事件
    public void onRtmpStreamingEvent(String url, int errorCode) {

    }

    //rtmp推流状态改变回调
    public void onRtmpStreamingStateChanged(String url, int state, int errorCode) {

    }

    //本地用户注册成功回调
    public void onLocalUserRegistered(int uid, String userAccount) {

    }
    //用户信息更新回调
    public void onUserInfoUpdated(int uid, UserInfo userInfo) {

    }

    /**
     * One speaker's entry in the array passed to onAudioVolumeIndication. Its uid is a String,
     * which matches onUserJoined and not the int uid of onActiveSpeaker.
     */
    public static class AudioVolumeInfo {
        public String uid;
        public int volume;

        public AudioVolumeInfo(String uid, int volume) {
            this.uid = uid;
            this.volume = volume;
        }
    }

    /**
     * Statistics for the whole call, passed to onRtcStats and onLeaveChannel. It has sixteen
     * public fields.
     */
    public static class RtcStats {
        public int totalDuration;
        public int txBytes;
        public int rxBytes;
        public int txKBitRate;
        public int rxKBitRate;
        public int txAudioKBitRate;
        public int rxAudioKBitRate;
        public int txVideoKBitRate;
        public int rxVideoKBitRate;
        public int txPacketLossRate;
        public int rxPacketLossRate;
        public int users;
        /**
         * cpuTotalUsage and cpuAppUsage are the only double fields, so toString prints them in
         * Java's double form, for example 12.5 or 3.0, while every other field prints as a whole
         * number.
         */
        public double cpuTotalUsage;
        public double cpuAppUsage;
        public int fps ;
        public int quality ;

        /**
         * Sets all sixteen fields from positional arguments. Most of them are int, so passing two
         * values in swapped order, such as txBytes and rxBytes, still compiles and quietly stores
         * them in the wrong fields.
         */
        public RtcStats(int totalDuration, int txBytes, int rxBytes, int txKBitRate, int rxKBitRate,
                        int txAudioKBitRate, int rxAudioKBitRate, int txVideoKBitRate, int rxVideoKBitRate,
                        int txPacketLossRate, int rxPacketLossRate, int users, double cpuTotalUsage, double cpuAppUsage,
                        int fps, int quality) {

            this.totalDuration = totalDuration;
            this.txBytes = txBytes;
            this.rxBytes = rxBytes;
            this.txKBitRate = txKBitRate;
            this.rxKBitRate = rxKBitRate;
            this.txAudioKBitRate = txAudioKBitRate;
            this.rxAudioKBitRate = rxAudioKBitRate;
            this.txVideoKBitRate = txVideoKBitRate;
            this.rxVideoKBitRate = rxVideoKBitRate;
            this.txPacketLossRate = txPacketLossRate;
            this.rxPacketLossRate = rxPacketLossRate;
            this.users = users;
            this.cpuTotalUsage = cpuTotalUsage;
            this.cpuAppUsage = cpuAppUsage;
            this.fps = fps;
            this.quality = quality;
        }

        @Override
        public String toString() {
            // Fields are joined by commas, and most have a space after the colon. For example,
            // totalDuration 10 and txBytes 2048 begin the string as "totalDuration:10,txBytes:
            // 2048,". The string ends with the quality value and no trailing comma.
            String res = new StringBuffer()
                    .append("totalDuration:" + totalDuration + ",")
                    .append("txBytes: " + txBytes + ",")
                    .append("rxBytes: " + rxBytes + ",")
                    .append("txKBitRate: " + txKBitRate + ",")
                    .append("rxKBitRate: " + rxKBitRate + ",")
                    .append("txAudioKBitRate: " + txAudioKBitRate + ",")
                    .append("rxAudioKBitRate: " + rxAudioKBitRate + ",")
                    .append("txVideoKBitRate: " + txVideoKBitRate + ",")
                    .append("rxVideoKBitRate: " + rxVideoKBitRate + ",")
                    .append("txPacketLossRate: " + txPacketLossRate + ",")
                    .append("rxPacketLossRate: " + rxPacketLossRate + ",")
                    .append("users: " + users + ",")
                    .append("cpuTotalUsage: " + cpuTotalUsage + ",")
                    .append("cpuAppUsage: " + cpuAppUsage + ",")
                    .append("fps: " + fps + ", ")
                    .append("quality: " + quality)
                    .toString();
            return res;
        }
    }

    /**
     * Send-side video statistics for onLocalVideoStats. Besides the three values the constructor
     * takes, it has encoder fields (bitrate, frame size and count, codec type) and target fields
     * for bitrate and frame rate.
     */
    public static class LocalVideoStats {
        public int sentBitrate;
        public int sentFrameRate;
        public float packageLost;  //本地视频发送丢包率 百分比

        public int encodedBitrate;      //编码后的目标码率
        public int encodedFrameWidth;
        public int encodedFrameHeight;
        public int encodedFrameCount;
        public int codecType;

        public int targetBitrate;       //转码后的目标码率
        public int targetFrameRate;      //转码后的目标帧率

        /**
         * Sets only sentBitrate, sentFrameRate and packageLost. encodedBitrate, encodedFrameWidth,
         * encodedFrameHeight, encodedFrameCount, codecType, targetBitrate and targetFrameRate stay
         * 0 until they are assigned on the instance.
         */
        public LocalVideoStats(int sentBitrate, int sentFrameRate, float packageLost) {
            this.sentBitrate = sentBitrate;
            this.sentFrameRate = sentFrameRate;
            this.packageLost = packageLost;
        }

        @Override
        public String toString() {
            // The output starts with ", ", and its first append puts sentBitrate and sentFrameRate
            // together. For example, 800 and 15 give ", sentBitrate:800,sentFrameRate:15,
            // packageLost: ...". Every field is printed, so fields that were never assigned show
            // as 0.
            String res = new StringBuffer()
                    .append(", sentBitrate:" + sentBitrate + ",sentFrameRate:" + sentFrameRate)
                    .append(", packageLost: " + packageLost)
                    .append(", targetBitrate: " + targetBitrate)
                    .append(", targetFrameRate: " + targetFrameRate)
                    .append(", encodedBitrate: " + encodedBitrate)
                    .append(", encodedFrameWidth: " + encodedFrameWidth)
                    .append(", encodedFrameHeight: " + encodedFrameHeight)
                    .append(", encodedFrameCount: " + encodedFrameCount)
                    .append(", codecType: " + codecType)
                    .toString();
            return res;
        }
    }

    /**
     * Send-side audio statistics for onLocalAudioStats. It declares no constructor, so the
     * implicit no-argument one leaves all four int fields at 0 and each value must be assigned
     * field by field after construction.
     */
    public static class LocalAudioStats {
        public int numChannels; //音道数

        public int sentSampleRate;  //发送采样率
        public int sentBitrate;     //发送码率
        public int txPacketLossRate;

        @Override
        public String toString() {
            // Built in a single append with a leading space. For example, 2 channels, 48000 sample
            // rate, bitrate 64 and loss 0 give " numChannels:2,sentSampleRate:48000,sentBitrate:
            // 64,txPacketLossRate: 0".
            String res = new StringBuffer()
                    .append(" numChannels:" + numChannels + ",sentSampleRate:" + sentSampleRate + ",sentBitrate: " + sentBitrate + ",txPacketLossRate: " + txPacketLossRate)
                    .toString();
            return res;
        }
    }

    /**
     * Receive-side audio statistics for onRemoteAudioStats. Unlike RemoteVideoStats and
     * AudioVolumeInfo, its uid is an int.
     */
    public static class RemoteAudioStats {
        public int uid;                     //用户ID
        public int quality;                 //网络质量
        public int networkTransportDelay;   //网络传输延时
        public int jitterBufferDelay;       //网络抖动导致的 jitter buffer 缓冲延时
        public int audioLossRate;           //百分比表示语音包丢包率
        public int numChannels;             //通道数
        public int receivedSampleRate;      //接收采样率
        public int receivedBitrate;         //接收码率
        public int totalFrozenTime;         // 总的 Freezing 的时间, ms
        public int frozenRate;              // 卡顿率

        /**
         * totalActiveTime and publishDuration are the only long fields in the class. The
         * constructor takes them as long, so callers can pass larger durations than an int holds.
         */
        public long totalActiveTime;        //总的语音时间
        public long publishDuration;        //发流时长
        public int qoeQuality;
        public int qualityChangedReason;    //质量变化原因
        public int mosValue;                //MOS 打分

        /**
         * Takes ten values, in an order that differs from the field declarations: audioLossRate
         * comes third, right after quality. networkTransportDelay, jitterBufferDelay,
         * receivedSampleRate, totalFrozenTime and frozenRate are not parameters and stay 0 unless
         * they are set afterwards.
         */
        public RemoteAudioStats(int uid, int quality, int audioLossRate, int numChannels, int receivedBitrate,
                                long totalActiveTime, long publishDuration, int qoeQuality, int qualityChangedReason, int mosValue) {
            this.uid = uid;
            this.quality = quality;
            this.audioLossRate = audioLossRate;
            this.numChannels = numChannels;
            this.receivedBitrate = receivedBitrate;

            this.totalActiveTime = totalActiveTime;
            this.publishDuration = publishDuration;
            this.qoeQuality = qoeQuality;
            this.qualityChangedReason = qualityChangedReason;
            this.mosValue = mosValue;
        }

        @Override
        public String toString() {
            // Prints all fifteen fields, including the five the constructor does not set, so those
            // appear as 0 when nothing has assigned them. The separator spacing varies: "uid: 7,"
            // has a space after the colon, while "receivedBitrate:64," does not.
            String res = new StringBuffer()
                    .append("uid: " + uid + ",")
                    .append("quality: " + quality + ",")
                    .append("networkTransportDelay: " + networkTransportDelay + ",")
                    .append("jitterBufferDelay: " + jitterBufferDelay + ",")
                    .append("audioLossRate: " + audioLossRate + ",")
                    .append("numChannels: " + numChannels + ",")
                    .append("receivedSampleRate: " + receivedSampleRate + ",")
                    .append("receivedBitrate:" + receivedBitrate + ",")
                    .append("totalFrozenTime: " + totalFrozenTime + ",")
                    .append("frozenRate:" + frozenRate + ",")
                    .append("totalActiveTime: " + totalActiveTime + ",")
                    .append("publishDuration:" + publishDuration + ",")
                    .append("qoeQuality:" + qoeQuality + ",")
                    .append("qualityChangedReason:" + qualityChangedReason + ",")
                    .append("mosValue:" + mosValue)
                    .toString();
            return res;
        }
    }

    /**
     * Receive-side video statistics for onRemoteVideoStats. Its uid is a String, while
     * RemoteAudioStats uses an int.
     */
    public static class RemoteVideoStats {
        public String uid;                //用户ID
        public int delay;		        //延时
        public int width;			    //收流宽
        public int height;			    //收流高
        public int receivedBitrate;		//收流实时码率
        public int receivedFrameRate;	// 接收到的帧率
        public int rxStreamType;        //大小流类型
        public int quality;             //网络质量

        /**
         * Sets all eight fields from positional arguments. delay, width, height, receivedBitrate,
         * receivedFrameRate, rxStreamType and quality are all int, so their order must match the
         * parameter list exactly.
         */
        public RemoteVideoStats(String uid, int delay, int width, int height, int receivedBitrate, int receivedFrameRate,
                                int rxStreamType, int quality) {
            this.uid = uid;
            this.delay = delay;
            this.width = width;
            this.height = height;
            this.receivedBitrate = receivedBitrate;
            this.receivedFrameRate = receivedFrameRate;
            this.rxStreamType = rxStreamType;
            this.quality = quality;
        }

        @Override
        public String toString() {
            // The output starts with a space and separates fields with commas. For example, width
            // 640 and height 360 appear as "width:640,height:360,", and the line ends with the
            // quality value.
            String res = new StringBuffer()
                    .append(" uid: " + uid + ",")
                    .append("delay:" + delay + ",")
                    .append("width:" + width + ",")
                    .append("height:" + height + ",")
                    .append("receivedBitrate:" + receivedBitrate + ",")
                    .append("receivedFrameRate: " + receivedFrameRate + ",")
                    .append("rxStreamType: " + rxStreamType + ",")
                    .append("quality: " + quality)
                    .toString();
            return res;
        }
    }
}
