/*
 * Validates an editor input by having the inspector probe the source video, then passing that
 * probe and the input's constraints to VideoInputValidationPolicy. Any exception from probing
 * becomes a MetadataUnavailable result instead of propagating.
 */
package com.bralefen.dynamicavatar.editor.validation

import android.content.Context
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorInput

class VideoInputValidator(
    private val inspector: VideoInputInspector = AndroidVideoInputInspector()
) {
    fun validate(context: Context, input: DynamicAvatarEditorInput): VideoInputValidationResult {
        val probe = try {
            inspector.inspect(context, input.sourceVideoUri)
        } catch (e: Exception) {
            return VideoInputValidationResult.Invalid(DynamicAvatarEditorError.MetadataUnavailable)
        }

        return VideoInputValidationPolicy.validate(probe, input.toConstraints())
    }
}
