/*
 * Reports a joined channel to the listener, reading the channel name and user id from the engine
 * at run time and passing 0 last.
 */
package com.bralefen.rtc.tencent

import com.bralefen.rtc.IMineRtcListener

private class OnEnterRoomNotifier(
    private val listener: IMineRtcListener,
    private val engine: TencentRtcEngine
) {

    fun run() {
        listener.onJoinChannelSuccess(engine.channelName, engine.userId, 0)
    }
}
