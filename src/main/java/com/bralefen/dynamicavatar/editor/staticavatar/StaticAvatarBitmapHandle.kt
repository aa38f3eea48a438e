/*
 * Describes a bitmap that can be measured, written to a file, scaled into a new handle, and
 * released.
 */
package com.bralefen.dynamicavatar.editor.staticavatar

import android.graphics.Bitmap

import java.io.File

internal interface StaticAvatarBitmapHandle {
    val width: Int

    val height: Int

    fun compressToFile(format: Bitmap.CompressFormat, quality: Int, destination: File): Boolean

    fun scaledCopy(width: Int, height: Int): StaticAvatarBitmapHandle

    fun recycle()
}
