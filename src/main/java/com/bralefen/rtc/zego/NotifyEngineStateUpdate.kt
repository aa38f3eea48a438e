/*
 * Reports leaving the channel to the listener, with the duration narrowed to Int and every other
 * stat fixed.
 */
package com.bralefen.rtc.zego

import com.bralefen.rtc.IMineRtcListener

internal fun notifyEngineStateUpdate(handler: IMineRtcListener, totalDuration: Long) {
    return handler.onLeaveChannel(IMineRtcListener.RtcStats(totalDuration.toInt(),
     -1,
     -1, 0, -1,
     -1, -1, -1,
     -1, -1, -1,
     -1, -1.0, -1.0, 0, 0))
}
