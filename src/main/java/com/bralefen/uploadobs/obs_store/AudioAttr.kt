/*
 * Holds an audio file's duration, channel description and sample rate.
 */
package com.bralefen.uploadobs.obs_store

data class AudioAttr(
    val duration: Int,
    val audioChannel: String,
    val sampleRate: Float
)
