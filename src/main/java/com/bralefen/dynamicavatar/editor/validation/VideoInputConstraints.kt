/*
 * Limits an input video must meet; the default byte limit 200 shl 20 is 209,715,200 bytes.
 */
package com.bralefen.dynamicavatar.editor.validation

data class VideoInputConstraints(
    val minDurationMs: Long = 1_000L,
    val maxInputDurationMs: Long = 120_000L,
    val maxInputBytes: Long = 200L shl 20,
    val maxResolutionLongEdgePx: Int = 2_048,
)
