package com.engine.glide.transformations

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Draws a border of borderWidth pixels in borderColor along the edge of the picture: a circle
 * when circle is set, else a rectangle with corner radii radiusX and radiusY.
 */
class BorderTransform(
    private val borderWidth: Int,
    private val borderColor: Int,
    private val radiusX: Int,
    private val radiusY: Int,
    private val circle: Boolean
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val result = pool.get(width, height, toTransform.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, 0f, 0f, null)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = borderWidth.toFloat()
            color = borderColor
        }
        // The stroke is centred on its path, so the path lies half a border inside the edge.
        val half = borderWidth / 2f
        if (circle) {
            canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f - half, paint)
        } else {
            canvas.drawRoundRect(RectF(half, half, width - half, height - half), radiusX.toFloat(), radiusY.toFloat(), paint)
        }
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$borderWidth,$borderColor,$radiusX,$radiusY,$circle".toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is BorderTransform && other.borderWidth == borderWidth && other.borderColor == borderColor &&
            other.radiusX == radiusX && other.radiusY == radiusY && other.circle == circle

    override fun hashCode(): Int = ID.hashCode() + 31 * (borderWidth + 31 * (borderColor + 31 * (radiusX + 31 * (radiusY + if (circle) 1 else 0))))

    private companion object {
        const val ID = "com.engine.glide.transformations.BorderTransform"
    }
}
