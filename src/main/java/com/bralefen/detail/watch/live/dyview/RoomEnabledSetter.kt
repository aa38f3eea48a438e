/*
 * Turns a Boolean callback into a write of the scheduler's isRoomEnabled flag.
 */
package com.bralefen.detail.watch.live.dyview

import com.bralefen.dylayout.AudioWaveFrameScheduler

internal class RoomEnabledSetter(private val scheduler: AudioWaveFrameScheduler) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        scheduler.isRoomEnabled = it
    }
}
