/*
 * Reports a stream's new video size to the listener under the uid the engine maps the stream to.
 */
package com.bralefen.rtc.zego

import com.bralefen.rtc.IMineRtcListener

internal fun notifyPlayerVideoSizeChanged(handler: IMineRtcListener, engine: ZegoRtcEngine, streamID: String, width: Int, height: Int) {
    return handler.onVideoSizeChanged(engine.getUidByStreamId(streamID), width, height, -1)
}
