package com.bralefen.fansgroup.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * A rounded horizontal bar: a pale track and a fill of process against target, drawn with a
 * three-colour gradient. A change can be animated.
 */
open class HorizontalProgressBarV2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x33FFFFFF }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var colors = intArrayOf(Color.parseColor("#FF7BB2"), Color.parseColor("#FF5A8C"), Color.parseColor("#FF3B6B"))
    private var animator: ValueAnimator? = null

    /** The filled part, 0..1. */
    var fraction: Float = 0f
        private set

    fun setGradientColors(start: Int, middle: Int, end: Int) {
        colors = intArrayOf(start, middle, end)
        invalidate()
    }

    /** Fills process/target of the bar (a target of 0 or less fills nothing). */
    fun setProgress(target: Long, process: Long, anim: Boolean) {
        val value = if (target <= 0) 0f else (process.toFloat() / target).coerceIn(0f, 1f)
        moveTo(value, anim)
    }

    /** At the highest level there is no target: the bar is full. */
    fun setMaxLevelProgress(process: Long, anim: Boolean) {
        moveTo(1f, anim)
    }

    private fun moveTo(value: Float, anim: Boolean) {
        animator?.cancel()
        if (!anim) {
            fraction = value
            invalidate()
            return
        }
        animator = ValueAnimator.ofFloat(0f, value).apply {
            duration = 600
            addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = height.toFloat()
        val radius = h / 2
        rect.set(0f, 0f, width.toFloat(), h)
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        if (fraction <= 0f) return
        val right = width * fraction
        rect.set(0f, 0f, right, h)
        fillPaint.shader = LinearGradient(0f, 0f, right, 0f, colors, null, Shader.TileMode.CLAMP)
        canvas.drawRoundRect(rect, radius, radius, fillPaint)
    }
}
