/*
 * Creates a MultimodalSingingSdk on each call; callable as a lambda.
 */
package com.bralefen.video_render.detector

fun interface MultimodalSingingSdkFactory {
    fun create(): MultimodalSingingSdk
}
