/*
 * Turns each host-in RTC callback into the matching CommonRtcEvent and publishes it on one shared
 * flow, so collectors can handle a single sealed event stream instead of implementing the
 * listener. Each callback except join-channel success builds its event from its arguments
 * unchanged. Events go out through tryEmit, which never blocks the calling thread. An event
 * reaches only collectors that are subscribed when it is emitted.
 */
package com.bralefen.detail.watch.live.biz.rtcbiz

import com.bralefen.rtc.IMineRtcListener
import com.qihoo.livecloudrefactor.hostin.main.HostInCallBackEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

class HostInCallBackEventImpl: HostInCallBackEvent {

    /**
     * With no replay, an event emitted while nobody is collecting is not kept. The 1000 extra
     * slots let slow collectors fall behind. Once those slots are full, tryEmit returns false
     * instead of suspending, and because every caller here ignores that result, the event is
     * dropped.
     */
    val events = MutableSharedFlow<CommonRtcEvent>(
        onBufferOverflow = BufferOverflow.SUSPEND,
        extraBufferCapacity = 1000
    )

    override fun onAudioVolumeIndication(
        speakers: Array<IMineRtcListener.AudioVolumeInfo?>?,
        totalVolume: Int
    ) {
        // The same speakers array reference goes into the event, so the event and the caller share
        // that array.
        events.tryEmit(
            CommonRtcEvent.OnAudioVolumeIndicationEvent(
                speakers,
                totalVolume
            )
        )
    }

    override fun onClientRoleChanged(oldRole: Int, newRole: Int) {
        events.tryEmit(
            CommonRtcEvent.OnClientRoleChangEvent(
                oldRole,
                newRole
            )
        )
    }

    override fun onConnectionLost(errCode: Int) {
        events.tryEmit(
            CommonRtcEvent.OnConnectionLost(
                errCode
            )
        )
    }

    override fun onError(err: Int, errorCode: Int) {
        events.tryEmit(
            CommonRtcEvent.OnErrorEvent(
                err, errorCode
            )
        )
    }

    override fun onFirstRemoteVideoFrame(uid: String?, width: Int, height: Int, elapsed: Int) {
        events.tryEmit(
            CommonRtcEvent.OnFirstRemoveFrame(
                uid, width, height, elapsed
            )
        )
    }

    /**
     * A null channel or uid becomes an empty string, because OnJoinChannelSuccess declares both as
     * non-null.
     */
    override fun onJoinChannelSuccess(channel: String?, uid: String?, elapsed: Int) {
        events.tryEmit(
            CommonRtcEvent.OnJoinChannelSuccess(
                channel ?: "", uid ?: "", elapsed
            )
        )
    }

    override fun onLeaveChannel(stats: IMineRtcListener.RtcStats?) {
        events.tryEmit(
            CommonRtcEvent.OnLeaveChannel(
                stats
            )
        )
    }

    override fun onLocalVideoStats(stats: IMineRtcListener.LocalVideoStats?) {
        events.tryEmit(CommonRtcEvent.OnLocalVideoStatsEvent(stats))
    }

    override fun onNetworkQuality(uid: String?, txQuality: Int, rxQuality: Int) {
        events.tryEmit(
            CommonRtcEvent.OnNetworkQualityEvent(
                uid, txQuality, rxQuality
            )
        )
    }

    override fun onRemoteVideoStats(stats: IMineRtcListener.RemoteVideoStats?) {
        events.tryEmit(CommonRtcEvent.OnRemoteVideoStatsEvent(stats))
    }

    override fun onRtcStats(stats: IMineRtcListener.RtcStats?) {
        events.tryEmit(
            CommonRtcEvent.OnRtcStatsEvent(
                stats
            )
        )
    }

    override fun onUserOffline(uid: String?, reason: Int) {
        events.tryEmit(
            CommonRtcEvent.OnUserOfflineEvent(
                uid,
                reason
            )
        )
    }

    override fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {
        events.tryEmit(
            CommonRtcEvent.OnVideoSizeChangeEvent(
                uid,
                width,
                height,
                rotation
            )
        )
    }
}
