/*
 * Declares the callback contract through which RTC engine events reach the app, plus holder
 * classes for the statistics those callbacks carry. None of the methods has a default body, so an
 * implementer must supply all of them. Stats objects arrive nullable, so handlers need a null
 * check before reading fields. Each holder class carries only data plus a toString that joins its
 * fields into one comma-separated line for logging. User IDs are typed String in some callbacks
 * and Int in others, so an implementer cannot assume one form across events.
 */
package com.bralefen.rtc

import io.agora.rtc2.UserInfo

interface IMineRtcListener {

    /**
     * Both arguments are plain Int codes, and no mapping for them is defined in this interface.
     */
    fun onError(errType: Int, errCode: Int)

    /**
     * channel and uid may be null; uid is a String here, while onStreamMessage and onActiveSpeaker
     * pass an Int uid.
     */
    fun onJoinChannelSuccess(channel: String?, uid: String?, elapsed: Int)

    fun onUserJoined(uid: String?, elapsed: Int)

    fun onUserOffline(uid: String?, reason: Int)

    /**
     * The same RtcStats holder serves both the leave report and onRtcStats, and it may be null in
     * either.
     */
    fun onLeaveChannel(stats: RtcStats?)

    fun onRtcStats(stats: RtcStats?)

    fun onNetworkQuality(uid: String?, txQuality: Int, rxQuality: Int)

    fun onWarning(warn: Int)

    fun onFirstRemoteVideoDecoded(uid: String?, width: Int, height: Int, elapsed: Int)

    fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int)

    fun onFirstRemoteVideoFrame(uid: String?, width: Int, height: Int, elapsed: Int)

    /**
     * data is nullable raw bytes tagged with the sender's Int uid and a stream ID; decoding the
     * payload is left to the handler.
     */
    fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray?)

    /**
     * Besides the error code, this reports missed and cached counts as plain Ints for the same uid
     * and stream.
     */
    fun onStreamMessageError(uid: Int, streamId: Int, error: Int, missed: Int, cached: Int)

    fun onActiveSpeaker(uid: Int)

    //传递上麦者音量大小
    fun onAudioVolumeIndication(speakers: Array<AudioVolumeInfo>?, totalVolume: Int)

    fun onClientRoleChanged(oldRole: Int, newRole: Int)

    fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int)

    fun onRemoteVideoStats(stats: RemoteVideoStats?)

    fun onTokenPrivilegeWillExpire(token: String?)

    fun onRequestToken()

    fun onLocalUserRegistered(uid: Int, userAccount: String?)

    /**
     * UserInfo here is the Agora SDK type, so implementers depend on that library for this
     * callback, unlike the local stats holders.
     */
    fun onUserInfoUpdated(uid: Int, userInfo: UserInfo?)

    fun onNetworkTypeChanged(type: Int)

    /**
     * The connection callbacks differ in payload: a lost connection gives an error code, a state
     * change gives state and reason codes, and an interruption gives nothing.
     */
    fun onConnectionLost(errCode: Int)
    fun onConnectionStateChanged(state: Int, reason: Int)
    fun onConnectionInterrupted()

    fun onLocalVideoStats(stats: LocalVideoStats?)

    fun onRemoteAudioStats(stats: RemoteAudioStats?)

    fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int)

    /**
     * RTMP callbacks identify the stream by its nullable URL rather than by a uid.
     */
    fun onRtmpStreamingStateChanged(url: String?, state: Int, errCode: Int)

    fun onRtmpStreamingEvent(url: String?, error: Int)

    fun onChannelMediaRelayStateChanged(state: Int, code: Int)

    fun onChannelMediaRelayEvent(code: Int)

    /**
     * 音量
     */
    class AudioVolumeInfo (
        /**
         * 说话人的用户ID
         */
        val uid: String,
        /**
         * 说话人的音量
         */
        val volume: Int
    )

    /**
     * 本地推流质量
     */
    class LocalVideoStats(
        val sentBitrate: Int,
        val sentFrameRate: Int,
        var packageLost: Float,
    ) {
        // Unlike the three constructor values, these encoder fields start at 0 and must be
        // assigned after construction, so a 0 cannot be told apart from an unset field.
        var targetBitrate: Int = 0
        var targetFrameRate: Int = 0
        var encodedBitrate: Int = 0
        var encodedFrameWidth: Int = 0
        var encodedFrameHeight: Int = 0
        var encodedFrameCount: Int = 0
        var codecType: Int = 0


        // Builds one line of label:value pairs in declaration order, starting with a separator
        // before sentBitrate; spacing around labels varies, so anything parsing it should match on
        // labels.
        override fun toString(): String {
            val buffer = StringBuffer()
            buffer.append(", sentBitrate:").append(sentBitrate)
                .append(",sentFrameRate:").append(sentFrameRate)
                .append(", packageLost: ").append(packageLost)
                .append(", targetBitrate: ").append(targetBitrate)
                .append(", targetFrameRate: ").append(targetFrameRate)
                .append(", encodedBitrate: ").append(encodedBitrate)
                .append(", encodedFrameWidth: ").append(encodedFrameWidth)
                .append(", encodedFrameHeight: ").append(encodedFrameHeight)
                .append(", encodedFrameCount: ").append(encodedFrameCount)
                .append(", codecType: ").append(codecType)
            return buffer.toString()
        }
    }

    /**
     * 音频流统计信息
     */
    class RemoteAudioStats(
        /**
         * 用户 ID，指定是哪个用户的音频流
         */
        var uid: Int,
        /**
         * 音频质量。
         */
        var quality: Int,
        /**
         * 从接收端到发送端的音频丢包率
         */
        var audioLossRate: Int,
        /**
         * 音频流的声道数。
         */
        var numChannels: Int,
        /**
         * 接收到的音频比特率
         */
        var receivedBitrate: Int,
        /**
         * 远端用户从进房成功到远端开始发音频的总时长
         */
        var totalActiveTime: Long,
        /**
         * 远端用户推音频流的总时长
         */
        var publishDuration: Long,
        /**
         * 音频主观评分值
         */
        var qoeQuality: Int,
        /**
         * 音频主观评分质量原因
         */
        var qualityChangedReason: Int,
        /**
         * RecvEnd 属性，表示音频模块的 MOS 值，其中 MOS值 = MosValue/100.
         */
        var mosValue: Int
    ) {
        /**
         * This field and jitterBufferDelay have no constructor slot and stay 0 until set after
         * construction.
         */
        var networkTransportDelay: Int = 0

        var jitterBufferDelay: Int = 0

        /**
         * 接收到的音频采样率
         */
        var receivedSampleRate: Int = 0

        /**
         * 远端音频流的卡顿时长
         */
        var totalFrozenTime: Int = 0

        /**
         * 远端音频流卡顿时间占比
         */
        var frozenRate: Int = 0

        /**
         * Prints in a different order than the constructor: the two delay fields follow quality
         * and mosValue comes last with no trailing comma; e.g. mosValue 350 prints as
         * mosValue:350, which by the rule above is a MOS of 3.5.
         */
        override fun toString(): String {
            val buffer = StringBuffer()
            buffer.append("uid: ").append(uid).append(",")
                .append("quality: ").append(quality).append(",")
                .append("networkTransportDelay: ").append(networkTransportDelay).append(",")
                .append("jitterBufferDelay: ").append(jitterBufferDelay).append(",")
                .append("audioLossRate: ").append(audioLossRate).append(",")
                .append("numChannels: ").append(numChannels).append(",")
                .append("receivedSampleRate: ").append(receivedSampleRate).append(",")
                .append("receivedBitrate:").append(receivedBitrate).append(",")
                .append("totalFrozenTime: ").append(totalFrozenTime).append(",")
                .append("frozenRate:").append(frozenRate).append(",")
                .append("totalActiveTime: ").append(totalActiveTime).append(",")
                .append("publishDuration:").append(publishDuration).append(",")
                .append("qoeQuality:").append(qoeQuality).append(",")
                .append("qualityChangedReason:").append(qualityChangedReason).append(",")
                .append("mosValue:").append(mosValue)
            return buffer.toString()
        }
    }

    /**
     * 视频流统计信息的类。
     */
    class RemoteVideoStats(
        /**
         * 用户 ID，指定是哪个用户的视频流。
         */
        val uid: String,
        /**
         * 延迟 ms
         */
        var delay: Int,
        /**
         * 视频流宽 (像素)
         */
        var width: Int,
        /**
         * 视频流高 (像素)
         */
        var height: Int,
        /**
         * 接收视频码率
         */
        var receivedBitrate: Int,
        /**
         * 接收视频帧率 (fps)
         */
        var receivedFrameRate: Int,
        /**
         * 接收到的视频流类型
         */
        var rxStreamType: Int,
        /**
         *  对端用户的订阅流类型的网络质量
         */
        var quality: Int

    ) {
        /**
         * Output begins with a space before uid, separates each pair with a comma, and ends with
         * quality.
         */
        override fun toString(): String {
            val buffer = StringBuffer()
            buffer.append(" uid: ").append(uid).append(",")
                .append("delay:").append(delay).append(",")
                .append("width:").append(width).append(",")
                .append("height:").append(height).append(",")
                .append("receivedBitrate:").append(receivedBitrate).append(",")
                .append("receivedFrameRate: ").append(receivedFrameRate).append(",")
                .append("rxStreamType: ").append(rxStreamType).append(",")
                .append("quality: ").append(quality)
            return buffer.toString()
        }

    }

    /**
     * RTC引擎常规统计信息
     */
    class RtcStats(
        var totalDuration:Int /**< Time elapsed (s) from the user joined to the channel until he left the channel. */,
        var txBytes:Int /**< Total number of bytes transmitted, represented by an aggregate value. */,
        var rxBytes:Int /**< Total number of bytes received, represented by an aggregate value. */,
        var txKBitRate:Int/**< The user's Tx bitrate (Kbps). */,
        var rxKBitRate:Int/**< The user's Rx bitrate (Kbps). */,
        var txAudioKBitRate:Int /**< The user's Tx audio bitrate (Kbps). */,
        var rxAudioKBitRate:Int /**< The user's Rx audio bitrate (Kbps). */,
        var txVideoKBitRate:Int /**< The user's Tx video bitrate (Kbps). */,
        var rxVideoKBitRate:Int /**< The user's Rx video bitrate (Kbps). */,
        var txPacketLossRate:Int /**< The user's video packet loss rate (%), from the last report to SDK to the current time. */,
        var rxPacketLossRate:Int /**< The downlink packet loss rate (%). */,
        var users:Int /**< The number of users in the channel. */,
        var cpuTotalUsage:Double /**< The percentage (%) of the system CPU usage across all processors. */,
        var cpuAppUsage:Double/**< The percentage (%) of Agora's. */,
        var fps:Int/** frame send per second **/,
        var quality:Int

    ) {

        /**
         * Prints all sixteen constructor values in constructor order; the CPU fields are Doubles
         * and print with a decimal point, e.g. 12.5, and the separator after fps carries an extra
         * space.
         */
        override fun toString(): String {
            val buffer = StringBuffer()
            buffer.append("totalDuration:").append(totalDuration).append(",")
                .append("txBytes: ").append(txBytes).append(",")
                .append("rxBytes: ").append(rxBytes).append(",")
                .append("txKBitRate: ").append(txKBitRate).append(",")
                .append("rxKBitRate: ").append(rxKBitRate).append(",")
                .append("txAudioKBitRate: ").append(txAudioKBitRate).append(",")
                .append("rxAudioKBitRate: ").append(rxAudioKBitRate).append(",")
                .append("txVideoKBitRate: ").append(txVideoKBitRate).append(",")
                .append("rxVideoKBitRate: ").append(rxVideoKBitRate).append(",")
                .append("txPacketLossRate: ").append(txPacketLossRate).append(",")
                .append("rxPacketLossRate: ").append(rxPacketLossRate).append(",")
                .append("users: ").append(users).append(",")
                .append("cpuTotalUsage: ").append(cpuTotalUsage).append(",")
                .append("cpuAppUsage: ").append(cpuAppUsage).append(",")
                .append("fps: ").append(fps).append(", ")
                .append("quality: ").append(quality)
            return buffer.toString()
        }
    }
}
