/*
 * Wraps an editor error as an unchecked exception whose message comes from
 * DynamicAvatarEditorErrorMessage.
 */
package com.bralefen.dynamicavatar.editor.api

class DynamicAvatarEditorException(
    val editorError: DynamicAvatarEditorError
) : RuntimeException(DynamicAvatarEditorErrorMessage.messageFor(editorError))
