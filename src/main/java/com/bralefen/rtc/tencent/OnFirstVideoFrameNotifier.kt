/*
 * Forwards a remote user's first video frame, with its size and elapsed value, to the listener,
 * and does nothing when the listener is null.
 */
package com.bralefen.rtc.tencent

import com.bralefen.rtc.IMineRtcListener

private class OnFirstVideoFrameNotifier(
    private val listener: IMineRtcListener?,
    private val uid: String,
    private val width: Int,
    private val height: Int,
    private val elapsed: Int
) {
    fun run() {
        listener?.onFirstRemoteVideoFrame(uid, width, height, elapsed)
    }
}
