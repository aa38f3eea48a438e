/*
 * Pairs a timeline tick with its saved frame file; a null file counts as missing.
 */
package com.bralefen.dynamicavatar.editor.timeline

import java.io.File

data class ExtractedFrame(
    val tick: FrameTimelineTick,
    val file: File?,
)
