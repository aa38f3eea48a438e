/*
 * Contract for showing or hiding controls, pausing, muting and releasing playback.
 */
package com.bralefen.detail.watch.dynamic

interface CommonDynamicInterface {
    fun showControls()

    fun setControlsVisible(show: Boolean)

    fun pausePlayback()

    fun release()

    fun setMuted(mute: Boolean)

}
