package com.bralefen.voicesign.view

/**
 * What a [VoiceSignAudioPlayer] reports while it plays. Times are in seconds.
 */
interface PlayListerner {
    /** Every second while playing: the total length and the position. */
    fun onProgress(total: Int, progress: Int)

    /** Playback started; [totalTime] is the audio's length. */
    fun onPlayStart(totalTime: Int) {}

    /** Every second while playing: the position. */
    fun onTime(time: Int) {}
}
