/*
 * Outcome of validation: either the accepted, display-oriented metadata or the first error found.
 */
package com.bralefen.dynamicavatar.editor.validation

import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError

sealed interface VideoInputValidationResult {
    data class Valid(val metadata: VideoInputMetadata) : VideoInputValidationResult

    data class Invalid(val error: DynamicAvatarEditorError) : VideoInputValidationResult
}
