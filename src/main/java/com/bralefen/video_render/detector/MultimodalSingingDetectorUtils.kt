/*
 * Converts state 0 or 1 to Long; other values and null give null.
 */
package com.bralefen.video_render.detector

internal fun Int?.asMultimodalSingingLatestState(): Long? {
    return when (this) {
        1 -> 1L
        0 -> 0L
        else -> null
    }
}
