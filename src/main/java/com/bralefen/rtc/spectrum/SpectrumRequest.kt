/*
 * Whether spectrum is enabled, its interval in milliseconds, and the room epoch.
 */
package com.bralefen.rtc.spectrum

data class SpectrumRequest(
    val enabled: Boolean,
    val intervalMs: Int,
    val roomEpoch: Long,
)
