/*
 * Holds the frames extracted for one timeline window.
 */
package com.bralefen.dynamicavatar.editor.timeline

data class FrameExtractionWindowResult(
    val window: FrameTimelineWindow,
    val frames: List<ExtractedFrame>,
) {
    /**
     * Counts the frames in this window that have no saved file.
     */
    val missingFrameCount: Int
        get() = frames.count { it.file == null }
}
