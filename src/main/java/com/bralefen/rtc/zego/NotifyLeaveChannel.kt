/*
 * Reports leaving the channel to the engine's callback if one is set, with the duration narrowed
 * to Int and other stats fixed.
 */
package com.bralefen.rtc.zego

import com.bralefen.rtc.IMineRtcListener

internal fun notifyLeaveChannel(engine: ZegoRtcEngine, totalDuration: Long) {
    engine.mCallback?.onLeaveChannel(IMineRtcListener.RtcStats(totalDuration.toInt(), -1, -1, 0, -1, -1,
     -1, -1, -1,
     -1, -1, -1, -1.toDouble(), -1.toDouble(), 0, 0))
}
