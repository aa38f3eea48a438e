/*
 * Outcome of producing the final static avatar: either the file holding it or the editor error
 * that stopped it.
 */
package com.bralefen.dynamicavatar.editor.staticavatar

import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError

import java.io.File

public sealed interface StaticAvatarFinalImageResult {
    public data class Success(
        public val finalStaticAvatarFile: File
    ) : StaticAvatarFinalImageResult

    public data class Failure(
        public val error: DynamicAvatarEditorError
    ) : StaticAvatarFinalImageResult
}
