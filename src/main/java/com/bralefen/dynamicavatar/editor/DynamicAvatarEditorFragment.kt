package com.bralefen.dynamicavatar.editor

import android.os.Build
import android.os.Bundle
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorInput

fun getEditorInput(bundle: Bundle): DynamicAvatarEditorInput? {
    return getEditorInputFromBundle(bundle)
}

private fun getEditorInputFromBundle(bundle: Bundle): DynamicAvatarEditorInput? {
    // The typed getParcelable exists from API 33 on; older releases only have the deprecated
    // untyped form. Both return null when the key is absent.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        bundle.getParcelable(
            "dynamic_avatar_editor_input",
            DynamicAvatarEditorInput::class.java,
        )
    } else {
        @Suppress("DEPRECATION")
        bundle.getParcelable("dynamic_avatar_editor_input")
    }
}
