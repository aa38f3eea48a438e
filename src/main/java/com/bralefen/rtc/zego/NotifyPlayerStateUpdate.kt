/*
 * Turns a stream's player state into presence events: PLAYING reports its user joined, NO_PLAY
 * removes the user from the spectrum and reports them offline with the error code, and any other
 * state or null does nothing.
 */
package com.bralefen.rtc.zego

import com.bralefen.rtc.IMineRtcListener
import im.zego.zegoexpress.constants.ZegoPlayerState

internal fun notifyPlayerStateUpdate(state: ZegoPlayerState?, handler: IMineRtcListener, engine: ZegoRtcEngine, streamID: String, errorCode: Int) {
    if (state === ZegoPlayerState.PLAYING) {
        handler.onUserJoined(engine.getUidByStreamId(streamID), 0)
    } else if (state === ZegoPlayerState.NO_PLAY) {
        engine.spectrum.removeUid(engine.getUidByStreamId(streamID))
        handler.onUserOffline(engine.getUidByStreamId(streamID), errorCode)
    }
}
