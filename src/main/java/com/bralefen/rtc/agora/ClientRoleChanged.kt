/*
 * Forwards a role change from old to new to the listener, then calls the engine's
 * addPublishStream2 with 4 on the main dispatcher.
 */
package com.bralefen.rtc.agora

import com.bralefen.rtc.IMineRtcListener

import io.agora.rtc2.IRtcEngineEventHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun IRtcEngineEventHandler.clientRoleChanged(
    engine: AgoraRtcEngine,
    oldRole: Int,
    newRole: Int,
    listener: IMineRtcListener
) {
    listener.onClientRoleChanged(oldRole, newRole)
    // Suspends the caller until the main-thread call has finished.
    withContext(Dispatchers.Main) {
        engine.addPublishStream2(4)
    }
}
