/*
 * Wraps an Android Bitmap as a StaticAvatarBitmapHandle, forwarding size, file compression,
 * scaling and recycling to the bitmap.
 */
package com.bralefen.dynamicavatar.editor.staticavatar

import android.graphics.Bitmap

import java.io.File

internal class AndroidStaticAvatarBitmapHandle(
    private val bitmap: Bitmap
) : StaticAvatarBitmapHandle {
    override val width: Int
        get() = bitmap.width

    override val height: Int
        get() = bitmap.height

    override fun compressToFile(format: Bitmap.CompressFormat, quality: Int, destination: File): Boolean {
        // Creates any missing parent directories so the stream can open; returns Bitmap.compress's
        // result and closes the stream via use.
        destination.parentFile?.mkdirs()
        return destination.outputStream().use { output ->
            bitmap.compress(format, quality, output)
        }
    }

    override fun scaledCopy(width: Int, height: Int): StaticAvatarBitmapHandle {
        // Scales with filtering into a new handle; this handle still owns its own bitmap.
        return AndroidStaticAvatarBitmapHandle(Bitmap.createScaledBitmap(bitmap, width, height, true))
    }

    override fun recycle() {
        bitmap.recycle()
    }
}
