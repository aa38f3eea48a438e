/*
 * Decides whether a probed input is accepted, checking format first, then metadata presence,
 * duration, size and resolution, returning the first failure as Invalid or normalized metadata as
 * Valid. Checks run in a fixed order, so an input with several problems reports only the earliest
 * one.
 */
package com.bralefen.dynamicavatar.editor.validation

import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError
import kotlin.math.max

object VideoInputValidationPolicy {
    fun validate(probe: VideoInputProbe, constraints: VideoInputConstraints): VideoInputValidationResult {
        // Both format checks run before the metadata check, so a rejected GIF or other format
        // reports UnsupportedFormat even when the retriever could not open it.
        if (probe.isGif()) {
            return VideoInputValidationResult.Invalid(DynamicAvatarEditorError.UnsupportedFormat)
        }
        if (probe.isUnsupportedFormat()) {
            return VideoInputValidationResult.Invalid(DynamicAvatarEditorError.UnsupportedFormat)
        }
        if (!probe.metadataAvailable) {
            return VideoInputValidationResult.Invalid(DynamicAvatarEditorError.MetadataUnavailable)
        }

        val durationMs = probe.durationMs
            ?: return VideoInputValidationResult.Invalid(DynamicAvatarEditorError.MetadataUnavailable)
        // Both duration bounds are inclusive: with defaults, exactly 1,000 ms and exactly 120,000
        // ms pass.
        if (durationMs < constraints.minDurationMs) {
            return VideoInputValidationResult.Invalid(DynamicAvatarEditorError.VideoTooShort)
        }
        if (durationMs > constraints.maxInputDurationMs) {
            return VideoInputValidationResult.Invalid(DynamicAvatarEditorError.VideoTooLong)
        }

        val fileSizeBytes = probe.fileSizeBytes
            ?: return VideoInputValidationResult.Invalid(DynamicAvatarEditorError.MetadataUnavailable)
        // A size exactly equal to maxInputBytes passes; only larger files are rejected.
        if (fileSizeBytes > constraints.maxInputBytes) {
            return VideoInputValidationResult.Invalid(DynamicAvatarEditorError.FileTooLarge)
        }

        val rawWidth = probe.widthPx ?: return VideoInputValidationResult.Invalid(DynamicAvatarEditorError.MetadataUnavailable)
        val rawHeight = probe.heightPx ?: return VideoInputValidationResult.Invalid(DynamicAvatarEditorError.MetadataUnavailable)
        // Zero or negative dimensions count as unreadable metadata rather than as a resolution
        // error.
        if (rawWidth <= 0 || rawHeight <= 0) {
            return VideoInputValidationResult.Invalid(DynamicAvatarEditorError.MetadataUnavailable)
        }

        // Example: raw 1080x1920 with rotation -90 normalizes to 270, swaps to display 1920x1080,
        // and the long edge 1920 fits under the default 2048.
        val rotation = probe.rotationDegrees.normalizedRotation()
        val displayWidth = if (rotation.isSwappedRotation()) rawHeight else rawWidth
        val displayHeight = if (rotation.isSwappedRotation()) rawWidth else rawHeight
        if (max(displayWidth, displayHeight) > constraints.maxResolutionLongEdgePx) {
            return VideoInputValidationResult.Invalid(DynamicAvatarEditorError.ResolutionTooLarge)
        }

        // The result carries display-oriented dimensions and the normalized rotation, not the raw
        // retriever values.
        return VideoInputValidationResult.Valid(
            VideoInputMetadata(
                durationMs = durationMs,
                fileSizeBytes = fileSizeBytes,
                widthPx = displayWidth,
                heightPx = displayHeight,
                rotationDegrees = rotation,
                contentMimeType = probe.contentMimeType,
                mediaMimeType = probe.mediaMimeType,
            ),
        )
    }
}
