/*
 * Passes the user id, width, height and elapsed time of the first decoded remote video unchanged
 * to the listener.
 */
package com.bralefen.rtc.agora

import com.bralefen.rtc.IMineRtcListener

import io.agora.rtc2.IRtcEngineEventHandler

fun IRtcEngineEventHandler.firstRemoteVideoDecoded(
    listener: IMineRtcListener,
    uid: String,
    width: Int,
    height: Int,
    elapsed: Int
) {
    listener.onFirstRemoteVideoDecoded(uid, width, height, elapsed)
}
