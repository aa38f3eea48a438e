package com.bralefen.rtc.spectrum

/**
 * Handle a subscriber keeps so it can end its subscription through cancel.
 */
interface SpectrumSubscription {
    fun cancel()
}
