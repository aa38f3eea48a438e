/*
 * Models every way the dynamic avatar editor can fail as a closed set of singleton cases, each
 * carrying a fixed string code. The code is what travels through bundles, and fromCode maps it
 * back to the same object, so the cases and that lookup must stay in step.
 */
package com.bralefen.dynamicavatar.editor.api

sealed interface DynamicAvatarEditorError {
    /**
     * Each code must be unique across cases, because fromCode returns the first case whose code
     * equals the input and a duplicate would hide the later case.
     */
    val code: String

    data object VideoTooShort : DynamicAvatarEditorError {
        override val code: String = "video_too_short"
    }

    data object VideoTooLong : DynamicAvatarEditorError {
        override val code: String = "video_too_long"
    }

    data object FileTooLarge : DynamicAvatarEditorError {
        override val code: String = "file_too_large"
    }

    data object ResolutionTooLarge : DynamicAvatarEditorError {
        override val code: String = "resolution_too_large"
    }

    data object UnsupportedFormat : DynamicAvatarEditorError {
        override val code: String = "unsupported_format"
    }

    data object MetadataUnavailable : DynamicAvatarEditorError {
        override val code: String = "metadata_unavailable"
    }

    data object PreviewUnavailable : DynamicAvatarEditorError {
        override val code: String = "preview_unavailable"
    }

    data object FrameExtractionFailed : DynamicAvatarEditorError {
        override val code: String = "frame_extraction_failed"
    }

    data object ExportFailed : DynamicAvatarEditorError {
        override val code: String = "export_failed"
    }

    data object StaticAvatarGenerationFailed : DynamicAvatarEditorError {
        override val code: String = "static_avatar_generation_failed"
    }

    data object UserCanceled : DynamicAvatarEditorError {
        override val code: String = "user_canceled"
    }

    companion object {
        /**
         * Returns null for a null or unrecognized code: "video_too_short" gives VideoTooShort, but
         * "VIDEO_TOO_SHORT" gives null because matching is exact. A new case left out of this list
         * round-trips to null.
         */
        fun fromCode(code: String?): DynamicAvatarEditorError? {
            return when (code) {
                VideoTooShort.code -> VideoTooShort
                VideoTooLong.code -> VideoTooLong
                FileTooLarge.code -> FileTooLarge
                ResolutionTooLarge.code -> ResolutionTooLarge
                UnsupportedFormat.code -> UnsupportedFormat
                MetadataUnavailable.code -> MetadataUnavailable
                PreviewUnavailable.code -> PreviewUnavailable
                FrameExtractionFailed.code -> FrameExtractionFailed
                ExportFailed.code -> ExportFailed
                StaticAvatarGenerationFailed.code -> StaticAvatarGenerationFailed
                UserCanceled.code -> UserCanceled
                else -> null
            }
        }
    }
}
