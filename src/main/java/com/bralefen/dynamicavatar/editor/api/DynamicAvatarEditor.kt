/*
 * Builds and reads the intents that carry editor input, results and errors between a caller and
 * the editor. Each create method has a matching get method that uses the same extra key, so a key
 * change must be made on both sides. The edit intent is limited to the caller's own package. A
 * result grants read access to its output video and static image URIs, while an error travels only
 * as its string code.
 */
package com.bralefen.dynamicavatar.editor.api

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable

object DynamicAvatarEditor {
    fun createEditIntent(context: Context, input: DynamicAvatarEditorInput): Intent {
        return Intent("com.bralefen.dynamicavatar.editor.action.EDIT")
            .setPackage(context.packageName)
            .putExtra("com.bralefen.dynamicavatar.editor.extra.INPUT", input)
    }

    fun getInputFromIntent(intent: Intent?): DynamicAvatarEditorInput? {
        return intent?.getParcelableExtraCompat<DynamicAvatarEditorInput>("com.bralefen.dynamicavatar.editor.extra.INPUT")
    }

    fun createResultIntent(result: DynamicAvatarEditResult): Intent {
        return Intent()
            .putExtra("com.bralefen.dynamicavatar.editor.extra.RESULT", result)
            .apply {
                data = result.outputVideoUri
                // The read grant covers the data URI and every ClipData item, so the receiver can
                // open both the output video and the static image.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                clipData = ClipData.newRawUri(
                    "dynamic_avatar_editor_output_video",
                    result.outputVideoUri
                ).apply {
                    addItem(ClipData.Item(result.staticAvatarImageUri))
                }
            }
    }

    fun getResultFromIntent(intent: Intent?): DynamicAvatarEditResult? {
        return intent?.getParcelableExtraCompat<DynamicAvatarEditResult>("com.bralefen.dynamicavatar.editor.extra.RESULT")
    }

    fun createErrorIntent(error: DynamicAvatarEditorError): Intent {
        return Intent().putExtra("com.bralefen.dynamicavatar.editor.extra.ERROR", error.code)
    }

    fun getErrorFromIntent(intent: Intent?): DynamicAvatarEditorError? {
        // A missing intent or extra passes null to fromCode.
        return DynamicAvatarEditorError.fromCode(intent?.getStringExtra("com.bralefen.dynamicavatar.editor.extra.ERROR"))
    }

    private inline fun <reified T : Parcelable> Intent.getParcelableExtraCompat(name: String): T? {
        // API 33 and later use the class-checked lookup, and older versions fall back to the
        // deprecated untyped one.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelableExtra(name, T::class.java)
        } else {
            @Suppress("DEPRECATION")
            getParcelableExtra(name)
        }
    }
}
