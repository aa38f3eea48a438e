/*
 * Raw input facts where null means unknown; metadataAvailable is false when container metadata
 * could not be read.
 */
package com.bralefen.dynamicavatar.editor.validation

data class VideoInputProbe(
    val contentMimeType: String? = null,
    val mediaMimeType: String? = null,
    val fileExtension: String? = null,
    val durationMs: Long? = null,
    val fileSizeBytes: Long? = null,
    val widthPx: Int? = null,
    val heightPx: Int? = null,
    val rotationDegrees: Int? = null,
    val hasVideo: Boolean? = null,
    val metadataAvailable: Boolean = true,
)
