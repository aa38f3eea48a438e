/*
 * Lists the PCM sample formats S16 and F32.
 */
package com.bralefen.video_render.detector

enum class MultimodalSingingPcmFormat {
    S16,
    F32,
}
