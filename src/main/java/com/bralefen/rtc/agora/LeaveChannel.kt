/*
 * Converts the SDK's leave-channel statistics into the listener's own RtcStats type and reports
 * them.
 */
package com.bralefen.rtc.agora

import com.bralefen.rtc.IMineRtcListener

import io.agora.rtc2.IRtcEngineEventHandler

fun IRtcEngineEventHandler.leaveChannel(
    listener: IMineRtcListener,
    stats: IRtcEngineEventHandler.RtcStats,
    engine: AgoraRtcEngine
) {
    // The arguments are positional, so their order must match the RtcStats constructor; the last
    // two come from values stored on the engine, not from stats.
    listener.onLeaveChannel(
        IMineRtcListener.RtcStats(
            stats.totalDuration,
            stats.txBytes,
            stats.rxBytes,
            stats.txKBitRate,
            stats.rxKBitRate,
            stats.txAudioKBitRate,
            stats.rxAudioKBitRate,
            stats.txVideoKBitRate,
            stats.rxVideoKBitRate,
            stats.txPacketLossRate,
            stats.rxPacketLossRate,
            stats.users,
            stats.cpuTotalUsage,
            stats.cpuAppUsage,
            engine.lastSentFrameRate,
            engine.lastNetworkQuality
        )
    )
}
