/*
 * Pairs a drag-target kind with a horizontal pixel position and width.
 */
package com.bralefen.dynamicavatar.editor

internal data class TimelineHandleIndicatorSpec(
    val kind: TimelineSelectionDragTargetKind,
    val xPx: Float,
    val widthPx: Float
)
