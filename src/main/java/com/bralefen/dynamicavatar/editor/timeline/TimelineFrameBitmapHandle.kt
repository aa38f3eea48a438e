package com.bralefen.dynamicavatar.editor.timeline

import android.graphics.Bitmap
import java.io.File
import java.io.FileNotFoundException

/** Owns a timeline bitmap until the caller recycles it or persists it to disk. */
interface TimelineFrameBitmapHandle {
    /**
     * The handle stops owning the bitmap once it has been saved to disk.
     */
    @Throws(FileNotFoundException::class)
    fun saveToFile(format: Bitmap.CompressFormat, quality: Int, destination: File)

    /**
     * This releases the bitmap without saving it. The other way to end ownership is saveToFile.
     */
    fun recycle()
}
