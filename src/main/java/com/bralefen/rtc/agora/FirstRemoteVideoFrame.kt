/*
 * Forwards the first remote video frame's details to the listener, and does nothing when the
 * listener is null.
 */
package com.bralefen.rtc.agora

import com.bralefen.rtc.IMineRtcListener

import io.agora.rtc2.IRtcEngineEventHandler

fun IRtcEngineEventHandler.firstRemoteVideoFrame(
    listener: IMineRtcListener?,
    uid: String,
    width: Int,
    height: Int,
    elapsed: Int
) {
    listener?.onFirstRemoteVideoFrame(uid, width, height, elapsed)
}
