/*
 * Declares the events that HostInCallback passes on to registered listeners: channel join and
 * leave, errors, connection loss, role changes, remote video, and periodic statistics.
 * Implementers register through HostInCallback.addCallBack.
 */
package com.qihoo.livecloudrefactor.hostin.main;

import com.bralefen.rtc.IMineRtcListener;

import org.jetbrains.annotations.Nullable;

public interface HostInCallBackEvent {
    /**
     * HostInCallback passes the engine's channel, uid and elapsed values into these three
     * parameters, in that order.
     */
    void onJoinChannelSuccess(String peerMediaId, String host, int failTime);

    void onError(int err, int code);

    void onConnectionLost(int errCode);

    void onClientRoleChanged(int oldRole, int newRole);

    void onLeaveChannel(IMineRtcListener.RtcStats stats);

    void onFirstRemoteVideoFrame(@Nullable String uid, int width, int height, int elapsed);

    void onUserOffline(@Nullable String uid, int reason );

    void onAudioVolumeIndication(IMineRtcListener.AudioVolumeInfo[] speakers, int totalVolume);
    void onLocalVideoStats(IMineRtcListener.LocalVideoStats stats);

    void onRtcStats(IMineRtcListener.RtcStats stats);

    void onNetworkQuality(String uid, int txQuality, int rxQuality);

    void onRemoteVideoStats(IMineRtcListener.RemoteVideoStats stats);

    void onVideoSizeChanged(String uid, int width, int height, int rotation);
}
