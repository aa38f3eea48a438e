/*
 * Draws a two-ring marker at a given point and plays a fixed animation on it before clearing it.
 * startAnimation stores the centre and calls reset to cancel any running sequence. It then builds
 * an AnimatorSet whose update listeners write outerRadius, innerRadius and the ringPaint colour,
 * and invalidate the view. onDraw reads only those fields, so calling startAnimation again
 * restarts the sequence at the new point.
 */
package com.bralefen.live.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.utils.DisplayUtils

@StabilityInferred(parameters = 0)
class FocusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 类变量
    private var outerRadius = 0f //外环半径
    private var innerRadius = 0f //内环半径
    private var centerX = 0f     //中心点X
    private var centerY = 0f     //中心点Y
    private var maxRadius =
        (DisplayUtils.dip2px(25f) * 1f) //外环最大半径
    private var startRadius =
        (DisplayUtils.dip2px(22f) * 1f) //外环开始半径
    private var pulseMaxRadius =
        (DisplayUtils.dip2px(6f) * 1f)  //内环脉动最大半径
    private var pulseMinRadius =
        (DisplayUtils.dip2px(5f) * 1f)  //内环脉动最小半径
    private var finalRadius =
        (DisplayUtils.dip2px(4f) * 1f)  //内环最终半径

    private var animatorSet: AnimatorSet? = null

    private val ringPaint = Paint()

    init {
        ringPaint.isAntiAlias = true
        ringPaint.isDither = true
        ringPaint.style = Paint.Style.STROKE
        ringPaint.strokeWidth = DisplayUtils.dip2px(2f).toFloat()
        ringPaint.color =
            Color.parseColor("#80ffffff")
    }

    fun startAnimation(x: Float, y: Float) {
        this.centerX = x
        this.centerY = y
        reset()
        outerRadius = startRadius
        animatorSet = AnimatorSet()

        // The keyframes min, max, min, max give two pulses within 600 ms, for example 5 → 6 → 5 →
        // 6 dp.
        val pulseAnimator = ValueAnimator.ofFloat(
            pulseMinRadius, pulseMaxRadius, pulseMinRadius, pulseMaxRadius
        ).setDuration(600)
        pulseAnimator.addUpdateListener { animation ->
            innerRadius = animation.animatedValue as Float
            invalidate()
        }

        val outRingAnimator = ValueAnimator.ofFloat(startRadius, maxRadius).setDuration(400)
        outRingAnimator.addUpdateListener { animation ->
            outerRadius = animation.animatedValue as Float
            invalidate()
        }

        val innerRingAnimator =
            ValueAnimator.ofFloat(pulseMaxRadius, finalRadius).setDuration(400)
        innerRingAnimator.addUpdateListener { animation ->
            innerRadius = animation.animatedValue as Float
            invalidate()
        }

        val colorAnimator = ValueAnimator.ofArgb(
            Color.parseColor("#80ffffff"),
            Color.parseColor("#00ffffff")
        ).setDuration(500)
        colorAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            // Zeroing both radii makes onDraw stop drawing. The paint keeps the animator's end
            // colour until reset restores it.
            override fun onAnimationEnd(animation: Animator) {
                outerRadius = 0f
                innerRadius = 0f
                invalidate()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        colorAnimator.addUpdateListener { animation ->
            ringPaint.color = animation.animatedValue as Int
            invalidate()
        }

        // The inner shrink and the outer growth run together after the pulse, and the colour
        // animator waits for both, so one sequence lasts 600 + 400 + 500 = 1500 ms.
        animatorSet?.play(innerRingAnimator)?.with(outRingAnimator)?.after(pulseAnimator)
        animatorSet?.play(colorAnimator)?.after(innerRingAnimator)?.after(outRingAnimator)
        animatorSet?.start()
    }

    fun reset() {
        // Cancelling first stops listeners of an earlier sequence from overwriting the fields the
        // new sequence sets up.
        animatorSet?.cancel()
        animatorSet = null
        outerRadius = 0f
        innerRadius = 0f
        // The colour animator leaves ringPaint at its end colour, so the colour must be restored
        // before the next sequence.
        ringPaint.color =
            Color.parseColor("#80ffffff")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Right after startAnimation the outer radius is 22 dp but the inner one is still 0 until
        // the pulse's first frame, so nothing is drawn until then.
        if (outerRadius == 0f || innerRadius == 0f) return
        canvas.drawCircle(centerX, centerY, outerRadius, ringPaint)
        canvas.drawCircle(centerX, centerY, innerRadius, ringPaint)
    }
}
