/*
 * Video attributes built by buildVideoInfo; duration is whole seconds.
 */
package com.bralefen.uploadobs.obs_store

data class VideoAttr(
    val duration: Int,
    val width: Int,
    val height: Int,
    val format: String,
    val audioChannel: String
)
