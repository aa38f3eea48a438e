/*
 * Abstracts decoding an image URI into a bitmap handle, or null.
 */
package com.bralefen.dynamicavatar.editor.staticavatar

import android.net.Uri

internal interface StaticAvatarBitmapDecoder {
    fun decode(imageUri: Uri): StaticAvatarBitmapHandle?
}
