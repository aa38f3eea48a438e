/*
 * Reports that a remote user went offline, passing the captured uid and reason unchanged to the
 * listener.
 */
package com.bralefen.rtc.tencent

import com.bralefen.rtc.IMineRtcListener

private class OnRemoteUserLeaveRoomNotifier(
    private val listener: IMineRtcListener,
    private val uid: String,
    private val reason: Int
) {
    fun run() {
        listener.onUserOffline(uid, reason)
    }
}
