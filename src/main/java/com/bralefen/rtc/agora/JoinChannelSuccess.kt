/*
 * Tells the listener the channel was joined, then calls the engine's addPublishStream2 with 2 on
 * the main dispatcher.
 */
package com.bralefen.rtc.agora

import com.bralefen.rtc.IMineRtcListener

import io.agora.rtc2.IRtcEngineEventHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun IRtcEngineEventHandler.joinChannelSuccess(
    listener: IMineRtcListener,
    channel: String,
    uid: String,
    elapsed: Int,
    engine: AgoraRtcEngine
) {
    listener.onJoinChannelSuccess(channel, uid, elapsed)
    // Runs only after the listener returns, and the caller stays suspended until this main-thread
    // call completes.
    withContext(Dispatchers.Main) {
        engine.addPublishStream2(2)
    }
}
