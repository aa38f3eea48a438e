/*
 * Reports a lost connection to the listener with the fixed code 112.
 */
package com.bralefen.rtc.agora

import com.bralefen.rtc.IMineRtcListener

import io.agora.rtc2.IRtcEngineEventHandler

fun IRtcEngineEventHandler.connectionLost(listener: IMineRtcListener) {
    listener.onConnectionLost(112)
}
