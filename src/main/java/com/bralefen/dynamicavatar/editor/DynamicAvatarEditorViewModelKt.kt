/*
 * Reports whether every tick in a timeline window already has a frame image file on disk.
 */
@file:JvmName("DynamicAvatarEditorViewModelKt")

package com.bralefen.dynamicavatar.editor

import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineState
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineWindow
import java.io.File

fun areFramesCached(
    timeline: FrameTimelineState,
    window: FrameTimelineWindow,
    frameImagePaths: Map<Long, String>
): Boolean {
    val ticks = timeline.ticks
    // Both indices are clamped into the tick range with the end kept at or after the start, so an
    // out-of-range or inverted window yields an empty list and counts as cached.
    val windowTicks = ticks.subList(
        window.startTickIndex.coerceIn(0, ticks.size),
        window.endTickIndexExclusive.coerceIn(window.startTickIndex.coerceIn(0, ticks.size), ticks.size)
    )
    return windowTicks.all { tick ->
        frameImagePaths[tick.startMs]?.let(::File)?.exists() == true
    }
}
