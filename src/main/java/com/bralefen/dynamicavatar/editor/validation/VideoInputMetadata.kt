/*
 * Validated video facts, with width and height already swapped into display orientation for 90/270
 * rotation.
 */
package com.bralefen.dynamicavatar.editor.validation

data class VideoInputMetadata(
    val durationMs: Long,
    val fileSizeBytes: Long,
    val widthPx: Int,
    val heightPx: Int,
    val rotationDegrees: Int,
    val contentMimeType: String?,
    val mediaMimeType: String?,
)
