/*
 * Single-method cancel handle that a lambda can implement through SAM conversion.
 */
package com.bralefen.rtc.spectrum

fun interface SpectrumSubscription {
    fun cancel()
}
