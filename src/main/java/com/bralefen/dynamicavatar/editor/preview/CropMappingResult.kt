/*
 * Outcome of a crop mapping: either a computed state or a failure reason.
 */
package com.bralefen.dynamicavatar.editor.preview

internal sealed interface CropMappingResult {
    data class Valid(val state: CropMappingState) : CropMappingResult

    data class Invalid(val reason: CropMappingFailureReason) : CropMappingResult
}
