/*
 * Port for turning spectrum reporting on and off at an interval and epoch.
 */
package com.bralefen.rtc.spectrum

internal interface SpectrumSdkPort {
    fun available(): Boolean
    fun enable(intervalMs: Int, epoch: Long)
    fun supplementPlayer(intervalMs: Int, epoch: Long): Boolean
    fun disable()
}
