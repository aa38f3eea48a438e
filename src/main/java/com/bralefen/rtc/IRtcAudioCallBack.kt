/*
 * Receives raw audio bytes with sample rate, channel count and bits per sample.
 */
package com.bralefen.rtc

interface IRtcAudioCallBack {
     fun onAudioFrame(audioData: ByteArray?, sampleRate: Int, numOfChannels: Int, bitsPerSample: Int)
}
