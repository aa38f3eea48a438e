/*
 * Packs an editor outcome into a Bundle for fragment results and reads it back. A success is
 * stored as a Parcelable under the result key, and a failure as its error code string under the
 * error key.
 */
package com.bralefen.dynamicavatar.editor.api

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

object DynamicAvatarEditorFragmentResultContract {

    @Suppress("DEPRECATION")
    private fun <T : Parcelable> Bundle.getParcelableCompat(name: String, clazz: Class<T>): T? {
        // From API 33 the typed lookup is used; older releases only have the untyped call, whose
        // deprecation warning the annotation suppresses.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelable(name, clazz)
        } else {
            getParcelable(name)
        }
    }

    fun resultToBundle(result: DynamicAvatarEditResult): Bundle {
        val bundle = Bundle()
        bundle.putParcelable("com.bralefen.dynamicavatar.editor.extra.RESULT", result)
        return bundle
    }

    fun bundleToResult(bundle: Bundle?): DynamicAvatarEditResult? {
        return bundle?.getParcelableCompat("com.bralefen.dynamicavatar.editor.extra.RESULT", DynamicAvatarEditResult::class.java)
    }

    fun errorToBundle(error: DynamicAvatarEditorError): Bundle {
        val bundle = Bundle()
        bundle.putString("com.bralefen.dynamicavatar.editor.extra.ERROR", error.code)
        return bundle
    }

    fun bundleToError(bundle: Bundle?): DynamicAvatarEditorError? {
        // Yields null when the bundle is null, the key is absent or the stored code is unknown.
        return DynamicAvatarEditorError.fromCode(bundle?.getString("com.bralefen.dynamicavatar.editor.extra.ERROR"))
    }
}
