/*
 * Lists the two drag target kinds: a start handle and an end handle.
 */
package com.bralefen.dynamicavatar.editor

internal enum class TimelineSelectionDragTargetKind {
    StartHandle,
    EndHandle
}
