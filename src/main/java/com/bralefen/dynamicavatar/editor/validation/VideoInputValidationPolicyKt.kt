/*
 * Helpers behind VideoInputValidationPolicy: classifying a probe's format from its hasVideo flag,
 * MIME types and extension, normalizing rotation, and mapping editor input limits to
 * VideoInputConstraints. MIME and extension strings are trimmed and lowercased with Locale.US, and
 * blank values count as unknown.
 */
package com.bralefen.dynamicavatar.editor.validation

import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorInput
import java.util.Locale

private val unsupportedImageExtensions = setOf(
    "jpg",
    "jpeg",
    "png",
    "webp",
    "bmp",
    "heic",
)

private val unsupportedMediaExtensions = setOf(
    "mp3",
    "aac",
    "wav",
)

private val unsupportedDocumentExtensions = setOf(
    "txt",
    "pdf",
)

/**
 * "gif" is absent here because isGif handles it separately.
 */
private val unsupportedExtensions =
    unsupportedImageExtensions + unsupportedMediaExtensions + unsupportedDocumentExtensions

internal fun VideoInputProbe.isUnsupportedFormat(): Boolean {
    if (hasVideo == false) {
        return true
    }

    val normalizedContentMime = contentMimeType.normalizedLowercase()
    if (
        normalizedContentMime != null &&
        !normalizedContentMime.isVideoMime() &&
        !normalizedContentMime.isGenericMimeType()
    ) {
        return true
    }

    val normalizedMediaMime = mediaMimeType.normalizedLowercase()
    if (normalizedMediaMime != null && !normalizedMediaMime.isVideoMime()) {
        return true
    }

    val extension = fileExtension.extractFileExtension()
    return extension != null && extension in unsupportedExtensions
}

internal fun VideoInputProbe.isGif(): Boolean {
    return contentMimeType.isMimeType("image/gif") ||
        mediaMimeType.isMimeType("image/gif") ||
        fileExtension.extractFileExtension() == "gif"
}

/**
 * Example: 450 becomes 90, -90 becomes 270, and 45 or null becomes 0, since only right angles are
 * kept.
 */
internal fun Int?.normalizedRotation(): Int {
    val normalized = ((this ?: 0) % 360 + 360) % 360
    return if (normalized == 90 || normalized == 180 || normalized == 270) normalized else 0
}

internal fun Int.isSwappedRotation(): Boolean = this == 90 || this == 270

fun DynamicAvatarEditorInput.toConstraints(): VideoInputConstraints {
    return VideoInputConstraints(
        minDurationMs = minDurationMs,
        maxInputDurationMs = maxInputDurationMs,
        maxInputBytes = maxInputBytes,
        maxResolutionLongEdgePx = maxResolutionLongEdgePx,
    )
}

private fun String?.normalizedLowercase(): String? = this?.trim()?.lowercase(Locale.US)?.ifEmpty { null }

private fun String?.isMimeType(expected: String): Boolean = normalizedLowercase() == expected

private fun String.isGenericMimeType(): Boolean {
    return this == "application/octet-stream" || this == "application/x-unknown"
}

private fun String.isVideoMime(): Boolean = startsWith("video/")

/**
 * Takes the text after the last dot; with no dot the whole trimmed string is returned, so "mp4"
 * yields "mp4" and "clip." yields null.
 */
private fun String?.extractFileExtension(): String? {
    return this?.trim()
        ?.substringAfterLast('.')
        ?.lowercase(Locale.US)
        ?.ifEmpty { null }
}
