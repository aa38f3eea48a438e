/*
 * Receives each locally captured audio frame as a non-null RtcLocalAudioFrame.
 */
package com.bralefen.rtc

interface IRtcLocalAudioFrameCallback {
    fun onLocalAudioFrame(frame: RtcLocalAudioFrame)
}
