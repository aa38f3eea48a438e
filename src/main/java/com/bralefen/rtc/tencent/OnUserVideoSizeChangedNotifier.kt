/*
 * Forwards a remote user's new video width and height to the listener, always passing 0 as the
 * fourth argument.
 */
package com.bralefen.rtc.tencent

import com.bralefen.rtc.IMineRtcListener

private class OnUserVideoSizeChangedNotifier(
    private val listener: IMineRtcListener,
    private val uid: String,
    private val width: Int,
    private val height: Int
) {

    fun run() {
        listener.onVideoSizeChanged(uid, width, height, 0)
    }
}
