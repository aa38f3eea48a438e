package com.bralefen.game.sdk.internal

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

/**
 * The loading overlay's bar: a rounded track, filled to the progress fraction with the stage label
 * on it. A null progress (size unknown, or a stage without bytes) shows the track with the label
 * alone.
 */
internal class GameLoadingProgressView(context: Context) : View(context) {
    /** Fraction 0..1 shown, or null when there is none. */
    var progress: Float? = null
        private set
    var label: String = ""
        private set

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x33FFFFFF }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFBD42.toInt() }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 12f * context.resources.displayMetrics.density
    }
    private val bounds = RectF()

    fun setProgress(progress: Float?, label: String) {
        this.progress = progress?.coerceIn(0f, 1f)
        this.label = label
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 2f
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(bounds, radius, radius, trackPaint)
        progress?.let {
            bounds.right = width * it
            canvas.drawRoundRect(bounds, radius, radius, fillPaint)
        }
        val baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText(label, width / 2f, baseline, textPaint)
    }
}
