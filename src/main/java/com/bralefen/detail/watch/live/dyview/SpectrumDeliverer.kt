/*
 * Serves as a spectrum frame callback that hands every frame, unchanged, to the scheduler's
 * deliverFrame.
 */
package com.bralefen.detail.watch.live.dyview

import com.bralefen.dylayout.AudioWaveFrameScheduler
import com.bralefen.rtc.spectrum.SpectrumFrame

internal class SpectrumDeliverer(private val scheduler: AudioWaveFrameScheduler) :
    (SpectrumFrame) -> Unit {
    override fun invoke(frame: SpectrumFrame) {
        scheduler.deliverFrame(frame)
    }
}
