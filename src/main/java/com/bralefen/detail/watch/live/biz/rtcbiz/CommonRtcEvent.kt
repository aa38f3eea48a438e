package com.bralefen.detail.watch.live.biz.rtcbiz

import com.bralefen.rtc.IMineRtcListener

/**
 * Sealed so that a `when` over received events can be exhaustive. Each callback in
 * HostInCallBackEventImpl maps to exactly one subclass here.
 */
sealed class CommonRtcEvent{

    /**
     * Reports the volume information of users.
     *
     * @param speakers The volume information of the users, see AudioVolumeInfo.
     * @param totalVolume The mixing volume.
     */
    class OnAudioVolumeIndicationEvent(
        val speakers:Array<IMineRtcListener.AudioVolumeInfo?>?,
        val totalVolume:Int
    ): CommonRtcEvent(){
        /**
         * This is hand-written rather than a data class so that hashing and printing use the array
         * contents. The array is compared with !=, which for arrays is reference equality, so only
         * events sharing the same array instance are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other){
                return true
            }
            if (other !is OnAudioVolumeIndicationEvent){
                return false
            }
            if (speakers != other.speakers){
                return false
            }
            if (totalVolume != other.totalVolume){
                return false
            }
            return true
        }

        /**
         * A null array hashes as 0. For example, null speakers with totalVolume 5 gives 31 * 0 + 5
         * = 5.
         */
        override fun hashCode(): Int {
            var result = speakers?.contentHashCode() ?: 0
            result = 31 * result + totalVolume.hashCode()
            return result
        }

        /**
         * contentToString lists each entry and shows null entries as "null". A null array prints
         * as "null" rather than failing.
         */
        override fun toString(): String {
            return "OnAudioVolumeIndicationEvent(speakers=${speakers?.contentToString()}, totalVolume=${totalVolume})"
        }
    }

    data class OnClientRoleChangEvent(
        val oldRole: Int,
        val newRole: Int
    ): CommonRtcEvent()

    /**
     * Occurs when the connection to the server is lost.
     */
    data class OnConnectionLost(
        val errCode: Int
    ): CommonRtcEvent()

    /**
     * Occurs when an error is reported by the SDK.
     * @param err Error.
     * @param errorCode Error code.
     */
    data class OnErrorEvent(
        val err:Int,
        val errorCode:Int
    ): CommonRtcEvent()

    /**
     * Occurs when the first video frame is received.
     * @param uid User ID of the remote user sending the video stream.
     * @param width Width (pixels) of the video stream.
     * @param height Height (pixels) of the video stream.
     * @param elapsed Time elapsed (ms) from the local user calling joinChannel until the SDK triggers this callback.
     */
    data class OnFirstRemoveFrame(
        val uid: String?,
        val width: Int,
        val height: Int,
        val elapsed: Int
    ): CommonRtcEvent()

    /**
     * Occurs when the user joins a specified channel.
     *
     * @param channel Channel name.
     * @param uid User ID.
     * @param elapsed Time elapsed (ms) from the user calling joinChannel until the SDK triggers this callback.
     */
    data class OnJoinChannelSuccess(
        val channel: String,
        val uid: String,
        val elapsed: Int
    ): CommonRtcEvent()

    /**
     * Callback for leaving the channel.
     * */
    data class OnLeaveChannel(
        val stats: IMineRtcListener.RtcStats?
    ): CommonRtcEvent()

    /**
     * Reports the statistics of the local video stream.
     */
    data class OnLocalVideoStatsEvent(
        val stats: IMineRtcListener.LocalVideoStats?
    ): CommonRtcEvent()

    /**
     * Reports the network quality of a user.
     *
     * @param uid
     * @param txQuality Uplink network quality rating. See NetworkQuality.
     * @param rxQuality Downlink network quality rating. See NetworkQuality.
     */
    data class OnNetworkQualityEvent(
        val uid: String?,
        val txQuality: Int,
        val rxQuality: Int
    ): CommonRtcEvent()

    /**
     * Reports the statistics of the video stream sent by each remote user/host.
     */
    data class OnRemoteVideoStatsEvent(
        val stats: IMineRtcListener.RemoteVideoStats?
    ): CommonRtcEvent()

    /**
     * Reports the statistics of the current call.
     */
    data class OnRtcStatsEvent(
        val stats: IMineRtcListener.RtcStats?
    ): CommonRtcEvent()

    /**
     * Occurs when a remote user (Communication)/host (Live Broadcast) leaves the channel.
     *
     * @param uid User ID of the user leaving the channel or going offline.
     * @param reason Reason why the user goes offline, see UserOfflineReason.
     */
    data class OnUserOfflineEvent(
        val uid: String?,
        val reason: Int
    ): CommonRtcEvent()

    /**
     * Occurs when the video size or rotation of a specified user changes.
     */
    data class OnVideoSizeChangeEvent(
        val uid: String?,
        val width: Int,
        val height: Int,
        val rotation: Int
    ): CommonRtcEvent()
}
