/*
 * Receives recognition frames and state. Every method except feedFrame takes a reason string.
 */
package com.bralefen.live.hard.song

interface KtvRecognitionSink {
    fun feedFrame(frame: KtvRecognitionPcmFrame): Int
    fun reset(reason: String)
    fun setVolume(volume: Float, reason: String)
    fun updateState(snapshot: KtvRecognitionStateSnapshot, reason: String)
    fun release(reason: String)
}
