package com.bralefen.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A flat, rounded progress bar: a grey track with the part progress/max filled. The boss club task
 * row sets both values as Longs ("3/10" fills three tenths); a max of 0 or less shows an empty bar.
 */
class SimpleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var progress = 0L
    private var max = 0L

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFE0E0E0") }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFFF65B7") }
    private val rect = RectF()

    fun setProgress(progress: Long) {
        this.progress = progress
        invalidate()
    }

    fun setMax(max: Long) {
        this.max = max
        invalidate()
    }

    /** setMax under the name the anchor wishes row calls it by. */
    fun setMaxProgress(max: Long) = setMax(max)

    /** setProgress under the name the anchor wishes row calls it by. */
    fun setCurrentProgress(progress: Long) = setProgress(progress)

    /** The filled share of the bar, from 0 to 1. */
    private fun fraction(): Float = if (max <= 0) 0f else (progress.toFloat() / max).coerceIn(0f, 1f)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        val filled = width * fraction()
        if (filled > 0f) {
            rect.set(0f, 0f, filled, height.toFloat())
            canvas.drawRoundRect(rect, radius, radius, progressPaint)
        }
    }
}
