/*
 * Holds the start and end, in milliseconds, that the preview loops between.
 */
package com.bralefen.dynamicavatar.editor.preview

data class PreviewPlaybackRange(
    val startMs: Long,
    val endMs: Long
)
