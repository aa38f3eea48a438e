/*
 * Keys a frame by source URI string and tick start; data class equality compares both.
 */
package com.bralefen.dynamicavatar.editor.timeline

data class FrameExtractionCacheKey(
    val sourceUri: String,
    val tickStartMs: Long,
)
