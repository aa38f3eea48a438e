/*
 * Declares configuring spectrum capture, subscribing to frames and invalidating the capability.
 */
package com.bralefen.rtc.spectrum

interface RtcAudioSpectrumCapability {
    suspend fun configure(request: SpectrumRequest): SpectrumApplyResult
    fun subscribe(consumer: (SpectrumFrame) -> Unit): SpectrumSubscription
    fun invalidate()
}
