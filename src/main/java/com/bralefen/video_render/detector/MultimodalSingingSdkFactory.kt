package com.bralefen.video_render.detector

/**
 * Lets callers obtain an SDK instance without depending on a concrete implementation.
 */
interface MultimodalSingingSdkFactory {
    fun create(): MultimodalSingingSdk
}
