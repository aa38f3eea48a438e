package com.bralefen.video_render.widget

import android.graphics.Bitmap

/**
 * A picture drawn by the render engine (a room's background image) on layer zOrder. The renderer
 * draws nothing here; the widget keeps the picture it is given.
 */
class BitmapWidget(
    bitmap: Bitmap,
    recycleOld: Boolean,
    private val flipX: Boolean,
    private val flipY: Boolean,
    private val blur: Boolean,
    zOrder: Int
) : LiveWidget(null) {

    var bitmap: Bitmap = bitmap
        private set

    init {
        setZorder(zOrder)
    }

    /** Shows [bitmap] instead; the old picture is recycled when [recycleOld] is set. */
    fun updateBitmap(bitmap: Bitmap, recycleOld: Boolean) {
        val old = this.bitmap
        this.bitmap = bitmap
        if (recycleOld && old !== bitmap && !old.isRecycled) {
            old.recycle()
        }
    }
}
