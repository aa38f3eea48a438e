package com.bralefen.resources.rollingtextview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.bralefen.resources.rollingtextview.strategy.Direction
import com.bralefen.resources.rollingtextview.strategy.KeepCharDirectionStrategy

/**
 * A line of text whose changed characters roll into place: with animation each character that
 * differs from the old text slides in (up or down as the strategy says) while the old one slides
 * out; characters the strategy keeps, and unchanged ones, stand still.
 */
class RollingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var animationDuration: Long = 750
    var animationInterpolator: Interpolator = LinearInterpolator()
    private val charOrders = mutableListOf<CharSequence>()
    private var strategy: KeepCharDirectionStrategy? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 12 * context.resources.displayMetrics.scaledDensity
        color = 0xffffffff.toInt()
    }
    private var oldText: CharSequence = ""
    var text: CharSequence = ""
        private set
    private var progress = 1f
    private var animator: ValueAnimator? = null

    fun setTypeface(typeface: Typeface?) {
        paint.typeface = typeface
        requestLayout()
    }

    fun setTextColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun addCharOrder(order: CharSequence) {
        charOrders.add(order)
    }

    fun addCharStrategy(strategy: KeepCharDirectionStrategy) {
        this.strategy = strategy
    }

    fun setText(text: CharSequence, animate: Boolean = true) {
        animator?.cancel()
        oldText = this.text
        this.text = text
        requestLayout()
        if (animate && oldText.toString() != text.toString()) {
            animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animationDuration).apply {
                interpolator = animationInterpolator
                addUpdateListener {
                    progress = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            progress = 1f
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = paint.measureText(text.toString()) + paddingLeft + paddingRight
        val fm = paint.fontMetrics
        val h = fm.descent - fm.ascent + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(w.toInt() + 1, widthMeasureSpec), resolveSize(h.toInt() + 1, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val fm = paint.fontMetrics
        val lineHeight = fm.descent - fm.ascent
        val baseline = paddingTop - fm.ascent
        val up = strategy?.direction != Direction.SCROLL_DOWN
        val keep = strategy?.keep ?: emptyList()
        var x = paddingLeft.toFloat()
        canvas.save()
        canvas.clipRect(0f, paddingTop.toFloat(), width.toFloat(), paddingTop + lineHeight)
        for (i in text.indices) {
            val c = text[i]
            val old = oldText.getOrNull(i)
            val w = paint.measureText(c.toString())
            if (progress >= 1f || old == c || c in keep) {
                canvas.drawText(c.toString(), x, baseline, paint)
            } else {
                val shift = lineHeight * progress * (if (up) -1 else 1)
                if (old != null) canvas.drawText(old.toString(), x, baseline + shift, paint)
                canvas.drawText(c.toString(), x, baseline + shift + lineHeight * (if (up) 1 else -1), paint)
            }
            x += w
        }
        canvas.restore()
    }
}
