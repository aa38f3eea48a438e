/*
 * A model's states: PENDING until a request resolves, then READY or UNAVAILABLE, and RELEASED once
 * the holder closes.
 */
package com.bralefen.live.multimodal

enum class MultimodalSingingSessionModelState {
    PENDING,
    READY,
    UNAVAILABLE,
    RELEASED
}
