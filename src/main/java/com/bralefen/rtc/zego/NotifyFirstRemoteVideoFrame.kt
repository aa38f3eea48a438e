/*
 * Resolves the stream ID to a uid through the engine and reports the first remote frame's size to
 * the listener.
 */
package com.bralefen.rtc.zego

import com.bralefen.rtc.IMineRtcListener

internal fun notifyFirstRemoteVideoFrame(handler: IMineRtcListener, engine: ZegoRtcEngine, streamID: String, width: Int, height: Int) {
    return handler.onFirstRemoteVideoFrame(engine.getUidByStreamId(streamID), width, height, 0)
}
