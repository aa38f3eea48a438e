/*
 * Callbacks that AudioPlayer raises for playback start, completion and MediaPlayer errors.
 */
package com.bralefen.audio

interface PlayListerner {
    fun onPlayStart()
    fun onPlayComplete()
    fun onPlayError(what: Int?, extra: Int?)
}
