package com.bralefen.proom

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * How a dynamic-layout image is drawn: its corner radius and border (pixels), set from the view's
 * "round" style. With no radius and no border the image is drawn as loaded.
 */
class DyImageProps {
    var cornerRadius = 0
        private set
    var borderWidth = 0
        private set
    var borderColor = Color.TRANSPARENT
        private set

    fun setRoundParams(cornerRadius: Int, borderWidth: Int, borderColor: Int) {
        this.cornerRadius = cornerRadius
        this.borderWidth = borderWidth
        this.borderColor = borderColor
    }

    internal fun isPlain(): Boolean = cornerRadius <= 0 && borderWidth <= 0
}

/**
 * Loads [src] into this view with [props]; [placeHolder] shows while it loads and stays when the
 * load fails.
 */
fun ImageView.loadDyImage(src: String, props: DyImageProps, placeHolder: Int) {
    val request = Glide.with(this).load(src).placeholder(placeHolder).error(placeHolder)
    if (props.isPlain()) {
        request.into(this)
    } else {
        request.transform(DyRoundTransformation(props.cornerRadius, props.borderWidth, props.borderColor)).into(this)
    }
}

/** Clips a bitmap to rounded corners and strokes its border inside the edge. */
private class DyRoundTransformation(
    private val radius: Int,
    private val borderWidth: Int,
    private val borderColor: Int
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        if (borderWidth > 0) {
            val half = borderWidth / 2f
            val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = borderWidth.toFloat()
                color = borderColor
            }
            rect.inset(half, half)
            canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), stroke)
        }
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("DyRoundTransformation:$radius:$borderWidth:$borderColor".toByteArray())
    }

    override fun equals(other: Any?): Boolean =
        other is DyRoundTransformation && other.radius == radius &&
            other.borderWidth == borderWidth && other.borderColor == borderColor

    override fun hashCode(): Int = (radius * 31 + borderWidth) * 31 + borderColor
}
