/*
 * Wraps an Android Bitmap so a timeline frame can be saved as a compressed file or freed.
 */
package com.bralefen.dynamicavatar.editor.timeline

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

internal class AndroidTimelineFrameBitmapHandle(
    private val bitmap: Bitmap,
) : TimelineFrameBitmapHandle {
    override fun saveToFile(
        format: Bitmap.CompressFormat,
        quality: Int,
        destination: File,
    ) {
        // Parent folders are created first so the output stream can open; use closes the stream
        // even if compress throws.
        destination.parentFile?.mkdirs()
        FileOutputStream(destination).use { outputStream ->
            bitmap.compress(format, quality, outputStream)
        }
    }

    override fun recycle() {
        bitmap.recycle()
    }
}
