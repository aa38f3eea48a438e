package com.bralefen.mytask.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The experience bar of the user's level: filled from the current level's threshold
 * (range[0]) towards the next one (range[1]) up to the user's exp, growing there in an animation.
 */
class ExpAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var start = 0L
    private var end = 0L
    private var exp = 0L
    private var shown = 0f
    private var animator: ValueAnimator? = null

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#1A000000") }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFB400") }
    private val rect = RectF()

    /** The thresholds of the current and the next level. */
    fun setRange(range: LongArray) {
        if (range.size < 2) return
        start = range[0]
        end = range[1]
        animateTo(fraction())
    }

    fun setCurrentExp(exp: Long) {
        this.exp = exp
        animateTo(fraction())
    }

    /** How far the exp is between the two thresholds, 0 to 1. */
    fun fraction(): Float {
        if (end <= start) return if (exp >= end && end > 0) 1f else 0f
        return ((exp - start).toFloat() / (end - start)).coerceIn(0f, 1f)
    }

    private fun animateTo(target: Float) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(shown, target).apply {
            duration = 600
            addUpdateListener {
                shown = it.animatedValue as Float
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
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        rect.set(0f, 0f, width * shown, height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, fillPaint)
    }
}
