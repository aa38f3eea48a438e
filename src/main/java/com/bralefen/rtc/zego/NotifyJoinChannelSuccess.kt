/*
 * Reports a successful join with the engine's channel name and own uid; a null listener is
 * skipped.
 */
package com.bralefen.rtc.zego

import com.bralefen.rtc.IMineRtcListener

internal fun notifyJoinChannelSuccess(handler: IMineRtcListener?, engine: ZegoRtcEngine) {
    handler?.onJoinChannelSuccess(engine.mChannelName, engine.myUid, 0)
}
