/*
 * One timeline slot from startMs to endMs; its thumbnail is taken at startMs.
 */
package com.bralefen.dynamicavatar.editor.timeline

data class FrameTimelineTick(
    val index: Int,
    val startMs: Long,
    val endMs: Long,
) {
    val durationMs: Long
        get() = endMs - startMs
}
