/*
 * Turns a returned Intent into a Result: success if a result can be extracted, otherwise failure
 * carrying the Intent's error or MetadataUnavailable. Default uses this behaviour unchanged.
 */
package com.bralefen.dynamicavatar.editor.api

import android.content.Intent

interface DynamicAvatarEditorLauncher {
    fun launchEditor(intent: Intent?): Result<DynamicAvatarEditResult> {
        DynamicAvatarEditor.getResultFromIntent(intent)?.let {
            return Result.success(it)
        }
        return Result.failure(
            DynamicAvatarEditorException(
                DynamicAvatarEditor.getErrorFromIntent(intent) ?: DynamicAvatarEditorError.MetadataUnavailable,
            ),
        )
    }

    companion object Default : DynamicAvatarEditorLauncher
}
