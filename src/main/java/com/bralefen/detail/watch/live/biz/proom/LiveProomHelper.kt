/*
 * Routes two event streams into a LiveProomLinkFragment by sending each event type to one fragment
 * method. Party-room events from proomFlow and RTC callbacks from callBackFlow are collected in
 * two separate lifecycle-scoped blocks, so one stream never waits on the other. Each branch only
 * unpacks the event's fields and passes them on, and all state changes happen inside the
 * fragment's methods. This function is not suspending, so repeatOnResumed must start its
 * collectors in the background. Calling it more than once per fragment would add another pair of
 * collectors and handle every event again.
 */
package com.bralefen.detail.watch.live.biz.proom

import androidx.lifecycle.Lifecycle
import com.bralefen.detail.watch.live.biz.proom.event.LiveProomEvent
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcEvent
import com.bralefen.lifecycle.repeatOnResumed
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Forwards party-room events and RTC callbacks to this fragment while its lifecycle is at least CREATED.
 */
fun LiveProomLinkFragment.bindProomEvents(
    proomFlow: Flow<LiveProomEvent>,
    callBackFlow: MutableSharedFlow<CommonRtcEvent>
) {
    // The same state is passed to both blocks, so the two streams start and stop being handled
    // together.
    val state = Lifecycle.State.CREATED
    repeatOnResumed(state) {
        // The collector handles one event at a time. A slow fragment method delays every later
        // party-room event but never the RTC callbacks.
        proomFlow.collect { event ->
            when (event) {
                is LiveProomEvent.DismissManageDialogEvent -> {
                    onSessionRefresh()
                }
                is LiveProomEvent.LoginSuccessEvent -> {
                    startLinkIfMe()
                }
                is LiveProomEvent.ShowPartyRoomLinkMicApplyEvent -> {
                    // The room id and seat from the event go straight into the join call, with no
                    // checks here.
                    joinRoomSeat(event.roomId, event.seat)
                }
                is LiveProomEvent.ClickLinkBtnEvent -> {
                    refreshLinkList(event.from)
                }
                is LiveProomEvent.ChangeAudioEvent -> {
                    onViewStopped()
                }
                is LiveProomEvent.ShowCloseLinkViewDialogEvent -> {
                    clearLink()
                }
                is LiveProomEvent.LinkFinishEvent -> {
                    releaseLink()
                }
                is LiveProomEvent.ShowLinkManageDialogEvent -> {
                    onMySeatClick()
                }
                is LiveProomEvent.RefreshLinkMaixuListEvent -> {
                    resetLinkState()
                }
                is LiveProomEvent.ProomUsersUpdateEvent -> {
                    applyLink()
                }
                is LiveProomEvent.RefreshStatusEvent -> {
                    startLinkSession()
                }
            }
        }
    }
    // This needs its own block because a MutableSharedFlow's collect never returns. If it were
    // placed after the first collect in the same block, it would never run, and the reverse order
    // would block the party-room events.
    repeatOnResumed(state) {
        callBackFlow.collect { event ->
            when (event) {
                is CommonRtcEvent.OnClientRoleChangEvent -> {
                    // The old and new roles are both passed on, so the fragment can react to the
                    // transition and not just the final role.
                    onRoleChanged(event.oldRole, event.newRole)
                }
                is CommonRtcEvent.OnConnectionLost -> {
                    // A lost connection is reported with only its error code, through the same
                    // path as other coded errors.
                    onErrorCode(event.errCode)
                }
                is CommonRtcEvent.OnErrorEvent -> {
                    // Unlike a lost connection, this passes both the error value and its code.
                    onErrorWithCode(event.err, event.errorCode)
                }
                is CommonRtcEvent.OnFirstRemoveFrame -> {
                    // The remote user's id, frame size and elapsed time are passed in the order
                    // the fragment method expects.
                    onRemoteFirstFrame(
                        event.uid,
                        event.width,
                        event.height,
                        event.elapsed
                    )
                }
                is CommonRtcEvent.OnJoinChannelSuccess -> {
                    onJoinedChannel(event.channel, event.uid, event.elapsed)
                }
                is CommonRtcEvent.OnLeaveChannel -> {
                    onLeaveChannel(event.stats)
                }
                is CommonRtcEvent.OnVideoSizeChangeEvent -> {
                    // Rotation is passed along with the new size, so the fragment gets the full
                    // frame geometry in a single call.
                    onVideoSizeChanged(
                        event.uid,
                        event.width,
                        event.height,
                        event.rotation
                    )
                }
                is CommonRtcEvent.OnRtcStatsEvent -> {
                    onRtcStats(event.stats)
                }
                is CommonRtcEvent.OnRemoteVideoStatsEvent -> {
                    onRemoteVideoStats(event.stats)
                }
                is CommonRtcEvent.OnLocalVideoStatsEvent -> {
                    onLocalVideoStats(event.stats)
                }
                is CommonRtcEvent.OnNetworkQualityEvent -> {
                    // Upload and download quality arrive as separate values for one uid and are
                    // passed through unchanged.
                    onNetworkQuality(
                        event.uid,
                        event.txQuality,
                        event.rxQuality
                    )
                }
                is CommonRtcEvent.OnAudioVolumeIndicationEvent -> {
                    // The per-speaker data and the mixed total volume arrive together, so the
                    // fragment gets both in one update.
                    updateAudioVolume(event.speakers, event.totalVolume)
                }
                is CommonRtcEvent.OnUserOfflineEvent -> {
                    // The offline reason is passed with the uid, so the fragment can handle each
                    // cause of leaving differently.
                    onUserOffline(event.uid, event.reason)
                }
            }
        }
    }
}
