package com.bralefen.dynamicavatar.editor.timeline

/**
 * The chosen part of the source video, in milliseconds from its start: startMs up to endMs,
 * durationMs long.
 */
data class TimeRangeState(
    val startMs: Long,
    val endMs: Long,
    val durationMs: Long = endMs - startMs,
)
