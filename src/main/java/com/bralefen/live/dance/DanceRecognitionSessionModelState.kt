/*
 * Lifecycle: PENDING until acquisition resolves, then READY or UNAVAILABLE, RELEASED after close.
 */
package com.bralefen.live.dance

enum class DanceRecognitionSessionModelState {
    PENDING,
    READY,
    UNAVAILABLE,
    RELEASED
}
