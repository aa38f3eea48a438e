/*
 * Turns session statistics into a single readable line.
 */
@file:JvmName("TcrViewModelKt")

package com.bralefen.tcr

import com.tencent.tcr.sdk.api.data.StatsInfo

/**
 * Builds the text by concatenation in a fixed field order. Only cpu and gpu are wrapped in single
 * quotes, for example StatsInfo{cpu='…', gpu='…', fps=60, rtt=…}.
 */
fun formatStats(info: StatsInfo): String {
    return "StatsInfo{cpu='" + info.cpu + "', gpu='" + info.gpu + "', fps=" + info.fps + ", rtt=" +
        info.rtt + ", bitrate=" + info.bitrate + ", audioRecvBitrate=" + info.audioRecvBitrate +
        ", videoRecvBitrate=" + info.videoRecvBitrate + ", audioSentBitrate=" + info.audioSentBitrate +
        ", videoSentBitrate=" + info.videoSentBitrate + ", packetLost=" + info.packetLost + "}"
}
