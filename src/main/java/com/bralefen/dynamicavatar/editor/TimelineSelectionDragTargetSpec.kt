/*
 * Describes one drag target by its kind, horizontal position and width in pixels.
 */
package com.bralefen.dynamicavatar.editor

internal data class TimelineSelectionDragTargetSpec(
    val kind: TimelineSelectionDragTargetKind,
    val xPx: Float,
    val widthPx: Float
)
