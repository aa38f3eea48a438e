package com.bralefen.rtc

/**
 * The real-time-communication providers a link can run on, as numbers (the join answer's
 * provider code "a", "t", "z" maps to one of them); agora is the default.
 */
class RTCProvider {
    companion object instance {
        val agora = 1
        val zego = 2
        val tencent = 3
        val defaultProvider = agora
    }
}
