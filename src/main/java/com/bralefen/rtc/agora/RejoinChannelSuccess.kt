/*
 * Handles a successful channel rejoin by doing nothing, so no listener is notified.
 */
package com.bralefen.rtc.agora

import io.agora.rtc2.IRtcEngineEventHandler

fun IRtcEngineEventHandler.rejoinChannelSuccess() {

}
