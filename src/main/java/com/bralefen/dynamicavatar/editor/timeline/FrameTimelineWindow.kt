/*
 * Half-open tick index range: start is inclusive, end is exclusive, and equal values mean empty.
 */
package com.bralefen.dynamicavatar.editor.timeline

data class FrameTimelineWindow(
    val startTickIndex: Int,
    val endTickIndexExclusive: Int,
)
