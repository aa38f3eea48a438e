package com.bralefen.audio

/**
 * Hears a voice recording: it started, it failed, or it finished after duration milliseconds
 * into the file at path.
 */
interface RecordListener {
    fun recordStart()
    fun recordError()
    fun recordFinish(duration: Long, path: String?)
}
