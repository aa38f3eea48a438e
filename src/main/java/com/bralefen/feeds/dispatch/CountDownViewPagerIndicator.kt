package com.bralefen.feeds.dispatch

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * The carousel's page marks: one bar a page, the current page's bar filling with the progress
 * colour over the count-down duration (when the count-down is on).
 */
class CountDownViewPagerIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var count = 0
    private var current = 0
    private var progress = 0f
    private var indicatorHeight = 4
    private var indicatorWidth = 40
    private var indicatorSpacing = 6
    private var normalColor = Color.LTGRAY
    private var trackColor = Color.LTGRAY
    private var progressColor = Color.WHITE
    private var countDownEnabled = false
    private var duration = 0f
    private var animator: ValueAnimator? = null

    fun setIndicatorHeight(height: Int) { indicatorHeight = height; requestLayout() }

    fun setIndicatorWidth(width: Int) { indicatorWidth = width; requestLayout() }

    fun setIndicatorSpacing(spacing: Int) { indicatorSpacing = spacing; requestLayout() }

    fun setCountDownDuration(duration: Float) { this.duration = duration }

    fun setNormalColor(color: Int) { normalColor = color; invalidate() }

    fun setTrackColor(color: Int) { trackColor = color; invalidate() }

    fun setProgressColor(color: Int) { progressColor = color; invalidate() }

    fun setCountDownEnabled(enabled: Boolean) { countDownEnabled = enabled }

    fun setCount(count: Int) { this.count = count; requestLayout(); invalidate() }

    fun setProgress(progress: Int) { this.progress = progress / 100f; invalidate() }

    /** Follows [viewPager]'s page (a position past the count wraps round). */
    fun attachViewPager(viewPager: ViewPager2, initial: Int) {
        if (initial >= 0) current = if (count > 0) initial % count else initial
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                current = if (count > 0) position % count else position
                startCountDown()
            }
        })
    }

    private fun startCountDown() {
        animator?.cancel()
        progress = 0f
        if (countDownEnabled && duration > 0) {
            animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration.toLong()).apply {
                addUpdateListener { progress = it.animatedValue as Float; invalidate() }
                start()
            }
        }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = if (count > 0) count * indicatorWidth + (count - 1) * indicatorSpacing else 0
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(indicatorHeight, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (i in 0 until count) {
            val left = (i * (indicatorWidth + indicatorSpacing)).toFloat()
            paint.color = if (i == current) trackColor else normalColor
            canvas.drawRect(left, 0f, left + indicatorWidth, indicatorHeight.toFloat(), paint)
            if (i == current) {
                paint.color = progressColor
                canvas.drawRect(left, 0f, left + indicatorWidth * progress, indicatorHeight.toFloat(), paint)
            }
        }
    }
}
