/*
 * Routes each RTC callback event from a flow to the matching handler on MultiLinkMicFragment. The
 * config extension starts a lifecycle-bound block through repeatOnResumed, collects the flow
 * inside it, and picks a handler by event subtype with a when, passing each event's fields as that
 * handler's arguments. Events reach the fragment only while that block is running, so call config
 * once the fragment exists and the flow is ready.
 */
package com.bralefen.detail.watch.live.biz

import androidx.lifecycle.Lifecycle
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragment
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcEvent
import com.bralefen.lifecycle.repeatOnResumed
import kotlinx.coroutines.flow.Flow

/**
 * 多人连麦
 */
fun MultiLinkMicFragment.config(rtcCallBackFlow: Flow<CommonRtcEvent>) {
    // The block passed here holds the only collect call, so events are handled only while
    // repeatOnResumed keeps this block active for the CREATED state.
    repeatOnResumed(Lifecycle.State.CREATED) {
        // collect suspends and handles events one at a time, in order, so a slow handler delays
        // every later event; a subtype not listed below matches no branch and is skipped.
        rtcCallBackFlow.collect { value ->
            // 分发处理 RTC 回调 Event
            when (value) {
                is CommonRtcEvent.OnRtcStatsEvent -> {
                    onRtcStats(value.stats)
                }
                is CommonRtcEvent.OnRemoteVideoStatsEvent -> {
                    onRemoteVideoStats(value.stats)
                }
                is CommonRtcEvent.OnLocalVideoStatsEvent -> {
                    onLocalVideoStats(value.stats)
                }
                is CommonRtcEvent.OnNetworkQualityEvent -> {
                    onNetworkQuality(value.uid, value.txQuality, value.rxQuality)
                }
                is CommonRtcEvent.OnVideoSizeChangeEvent -> {
                    onVideoSizeChanged(value.uid, value.width, value.height, value.rotation)
                }
                is CommonRtcEvent.OnFirstRemoveFrame -> {
                    onFirstFrameRendered(value.uid, value.width, value.height, value.elapsed)
                }
                is CommonRtcEvent.OnAudioVolumeIndicationEvent -> {
                    onAudioVolumeIndication(value.speakers, value.totalVolume)
                }
                is CommonRtcEvent.OnClientRoleChangEvent -> {
                    onRoleChanged(value.oldRole, value.newRole)
                }
                is CommonRtcEvent.OnJoinChannelSuccess -> {
                    onJoinChannelSuccess(value.channel, value.uid, value.elapsed)
                }
                is CommonRtcEvent.OnUserOfflineEvent -> {
                    onRemoteUserLeft(value.uid, value.reason)
                }
                is CommonRtcEvent.OnLeaveChannel -> {
                    // Leaving the channel forwards its stats to onRtcStatsUpdate rather than to a
                    // leave-specific handler.
                    onRtcStatsUpdate(value.stats)
                }
                is CommonRtcEvent.OnErrorEvent -> {
                    // Errors take two paths: OnErrorEvent passes both err and errorCode here,
                    // while OnConnectionLost passes only errCode to onRtcError.
                    onRtcErrorDetail(value.err, value.errorCode)
                }
                is CommonRtcEvent.OnConnectionLost -> {
                    onRtcError(value.errCode)
                }
            }
        }
    }
}
