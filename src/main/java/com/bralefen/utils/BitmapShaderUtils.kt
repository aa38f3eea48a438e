package com.bralefen.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

object BitmapShaderUtils {
    /** A width x height picture of [bottom] with [top] drawn over it, both stretched to fill it. */
    @JvmStatic
    fun blendBitmaps(bottom: Bitmap, top: Bitmap, width: Int, height: Int): Bitmap {
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val dst = Rect(0, 0, width, height)
        canvas.drawBitmap(bottom, null, dst, null)
        canvas.drawBitmap(top, null, dst, null)
        return result
    }
}
