/*
 * Forwards a lost-connection event to the listener with the fixed code 112.
 */
package com.bralefen.rtc.tencent

import com.bralefen.rtc.IMineRtcListener

private class OnConnectionLostNotifier(private val listener: IMineRtcListener) {
    fun run() {
        listener.onConnectionLost(112)
    }
}
