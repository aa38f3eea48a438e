/*
 * Reports a remote user going offline by passing the user id and reason code to the listener.
 */
package com.bralefen.rtc.agora

import com.bralefen.rtc.IMineRtcListener

import io.agora.rtc2.IRtcEngineEventHandler

fun IRtcEngineEventHandler.userOffline(listener: IMineRtcListener, uid: String, reason: Int) {
    listener.onUserOffline(uid, reason)
}
