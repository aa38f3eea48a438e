package com.bralefen.dynamicloader

/**
 * Pairs the config revision with the model's compatible descriptor, or null.
 */
internal data class MediaModelConfigSnapshot(
    val revision: Long,
    val descriptor: MediaModelDescriptor?
)
