/*
 * Moves one chat line across its parent from right to left at a constant speed, then hides the
 * view and parks it at the parent's right edge. startFly binds the text and colours, then waits in
 * a pre-draw listener until both the parent and the content have a width. Only then does it work
 * out the pass threshold and build and start the animator. While the animator runs it reports
 * through onFlyListener when the content's right edge crosses the threshold. It also reports when
 * the flight ends, and the passed flag makes sure the crossing is reported only once.
 */
package com.bralefen.detail.gradualfly

import android.animation.Animator
import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.DisplayUtils
import kotlin.math.min

class GradualFlyItemView : RelativeLayout {
    constructor(context: Context?) : super(context) {
        initViews(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    /**
     * Every step of binding and animating is logged under the "GradualFlyManager" tag, including
     * the item's text.
     */
    private val logger: LogManager = LogManager.getInstance()
    private var textView: TextView? = null
    private var leftPadding: Int = 0
    private var rightPadding: Int = 0
    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null
    /**
     * Latches to true once a listener accepts onRightPassed; startFly and reset clear it for the
     * next item.
     */
    var passed: Boolean = false
    var currentItem: GradualFlyItem? = null
        private set
    /**
     * Receives the threshold crossing and end-of-flight callbacks; release sets it to null so a
     * finished view no longer calls back.
     */
    private var listener: onFlyListener? = null
    var animator: ValueAnimator? = null
        private set

    /**
     * onRightPassed returns whether the crossing was handled; only a true result sets passed and
     * stops further reports for this flight.
     */
    interface onFlyListener {
        fun onRightPassed(view: GradualFlyItemView?, rightX: Float): Boolean
        fun onFlyEnd(view: GradualFlyItemView?)
    }

    companion object {
        /**
         * Gives the x where the flight stops, or -1 if either width is not positive. With
         * parentWidth 1080 and animationWidth 2000, the result is -2000 when the full content
         * width is used and -1080 otherwise. A 300-wide item gives -300 either way.
         */
        fun computeEndX(parentWidth: Int, animationWidth: Int, useFullContentWidth: Boolean): Int {
            if (parentWidth <= 0) return -1
            if (animationWidth <= 0) return -1
            return if (!useFullContentWidth) {
                -min(animationWidth, parentWidth)
            } else {
                -animationWidth
            }
        }
    }

    private fun applyAtColors(textSpan: SpannableStringBuilder?, flyItem: GradualFlyItem?, text: String) {
        if (textSpan == null || flyItem == null) {
            return
        }
        if (TextUtils.isEmpty(text)) {
            return
        }
        val atPeople = flyItem.atPeople
        if (atPeople == null || atPeople.size <= 0) {
            return
        }
        for (people in atPeople) {
            if (people == null) {
                continue
            }
            // Only the first case-sensitive occurrence of each mention is coloured, and mentions
            // not found in the text are skipped.
            val indexStart = text.indexOf(people.text, 0, false)
            if (indexStart < 0) {
                continue
            }
            // A parsed colour of 0 falls back to the app colour resource instead of producing a
            // transparent span.
            if (people.parseColor() == 0) {
                textSpan.setSpan(
                    ForegroundColorSpan(AppEnvLite.getContext().resources.getColor(com.bralefen.lashou.R.color.b)),
                    indexStart,
                    indexStart + people.text.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            } else {
                textSpan.setSpan(
                    ForegroundColorSpan(people.parseColor()),
                    indexStart,
                    indexStart + people.text.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }
    }

    private fun initViews(context: Context?) {
        val view = View.inflate(context, R.layout.j8, this)
        textView = view.findViewById(R.id.rh)
        leftPadding = DisplayUtils.dip2px(0.0f)
        rightPadding = DisplayUtils.dip2px(15.0f)
    }

    /**
     * The flight runs from parentWidth down to computeEndX. The duration comes from the distance
     * in dip rather than from the duration argument, so a longer item takes proportionally longer.
     * For example, 1080 to -300 is 1380 px; if px2dip turns that into 460 dip, the flight lasts
     * 460*1000/80 = 5750 ms.
     */
    private fun initAnimator(parentWidth: Int, duration: Int, threshold: Int, animationWidth: Int, useFullContentWidth: Boolean) {
        if (parentWidth <= 0 || animationWidth <= 0) {
            return
        }
        val endX = computeEndX(parentWidth, animationWidth, useFullContentWidth)
        val values = arrayOf<Any>(parentWidth, endX)
        val width = DisplayUtils.px2dip((parentWidth - endX).toFloat())
        // Fly at a constant speed of 80 units per second
        val realDursize = (width * 1000 / 80.0).toInt()
        logger.log(
            "GradualFlyManager",
            "initAnimator: start:$parentWidth end $endX, duration:$duration, real:$realDursize animationWidth:$animationWidth text${currentItem!!.text}"
        )
        val evaluator = FloatEvaluator()
        // FloatEvaluator reads the boxed Int start and end values as Numbers, so animatedValue is
        // always a Float.
        animator = ValueAnimator.ofObject(evaluator, *values)
        animator!!.duration = realDursize.toLong()
        animator!!.interpolator = LinearInterpolator()
        animator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val animatedValue = animation.animatedValue as Float
                this@GradualFlyItemView.x = animatedValue
                // rightX is the x of the content's right edge, which is what the threshold and the
                // end-of-screen checks compare against.
                val rightX = animatedValue + animationWidth
                if (rightX < 0) {
                    logger.log(
                        "GradualFlyManager",
                        "animation passed rightX < 0 rightX$rightX animationWidth:$animationWidth animatedValue:$animatedValue"
                    )
                    // The cancel is posted rather than run inside the update callback. Once it
                    // runs, cancel also triggers onAnimationEnd, which hides and repositions the
                    // view.
                    this@GradualFlyItemView.post(object : Runnable {
                        override fun run() {
                            animator!!.cancel()
                        }
                    })
                }
                // This is checked on every frame below the threshold, but the listener is called
                // only until one call returns true.
                if (rightX < threshold) {
                    if (!passed) {
                        logger.log("GradualFlyManager", "animation passed ${currentItem!!.text} rightX:$rightX fraction:$threshold")
                        listener?.let {
                            if (it.onRightPassed(this@GradualFlyItemView, rightX)) {
                                passed = true
                            }
                        }
                    }
                }
            }
        })
        animator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // Hiding the view and moving it back to the parent's right edge leaves it ready
                // off-screen for the next startFly.
                this@GradualFlyItemView.visibility = View.INVISIBLE
                this@GradualFlyItemView.x = parentWidth.toFloat()
                logger.log(
                    "GradualFlyManager",
                    "animation onAnimationEnd${currentItem!!.text} x:${this@GradualFlyItemView.x} animationWidth:$animationWidth text ${currentItem!!.text}"
                )
                listener?.onFlyEnd(this@GradualFlyItemView)
                // onFlyEnd runs first. A flight whose crossing was never accepted still reports
                // one final onRightPassed with rightX 0, so the listener always sees the crossing.
                listener?.let {
                    if (!passed) {
                        it.onRightPassed(this@GradualFlyItemView, 0f)
                    }
                }
            }

            override fun onAnimationStart(animation: Animator) {
                this@GradualFlyItemView.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    /**
     * Takes a child's right edge into account only when that child is visible and already laid out
     * with a positive width.
     */
    private fun extendRight(currentRight: Int, view: View?): Int {
        if (view != null && view.visibility == View.VISIBLE && view.width > 0) {
            return Math.max(currentRight, view.right)
        }
        return currentRight
    }

    private fun removePreDrawListener() {
        if (preDrawListener == null) {
            return
        }
        val observer = viewTreeObserver
        // A dead observer cannot be used, but the field is still cleared so no stale listener is
        // kept.
        if (observer.isAlive) {
            observer.removeOnPreDrawListener(preDrawListener)
        }
        preDrawListener = null
    }

    /**
     * Uses the text view's right edge as the flight width. It falls back to this view's own width
     * when the text view is hidden or not yet measured.
     */
    private fun getContentRight(): Int {
        var right = 0
        right = extendRight(right, textView)
        if (right <= 0) {
            right = width
        }
        return right
    }

    private fun bindItem(flyItem: GradualFlyItem) {
        logger.log("GradualFlyManager", "update view :" + flyItem.text)
        val sender = flyItem.sender
        // Clears the compound drawables and restores the padding and colour first, because this
        // view is reused for different items.
        textView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        textView?.visibility = View.VISIBLE
        if (sender != null) {
            textView?.setPadding(leftPadding, 0, rightPadding, 0)
            textView?.setTextColor(context.resources.getColor(com.qihoo.qchatkit.R.color.white))
            textView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        val builder = SpannableStringBuilder(flyItem.text)
        val text = flyItem.text
        applyAtColors(builder, flyItem, text ?: "")
        textView?.text = builder
        val textWidth = textView?.paint?.measureText(textView?.text.toString())?.toFloat() ?: 0f
        val fDistance = DisplayUtils.dip2px(29.86f).toFloat()
        // Short text is padded out to at least 29.86 dp. For example, if fDistance is 90 px and
        // the text measures 60 px, the right padding becomes dip2px(5) + 30.
        if (fDistance > textWidth) {
            val paddingRight = DisplayUtils.dip2px(5.0f) + (fDistance - textWidth).toInt()
            textView?.setPadding(textView?.paddingLeft ?: 0, 0, paddingRight, 0)
        }
        // The new text and padding only change the measured width after layout, which is why
        // startFly waits for a pre-draw pass.
        requestLayout()
    }

    fun reset() {
        removePreDrawListener()
        // cancel runs before the listeners are removed, so a running flight still gets its end
        // handling. The listeners are then stripped so that animator can no longer call back.
        animator?.let {
            it.cancel()
            it.removeAllListeners()
            it.removeAllUpdateListeners()
        }
        visibility = View.INVISIBLE
        passed = false
    }

    fun release() {
        removePreDrawListener()
        listener = null
    }

    fun setOnFlyListener(listener: onFlyListener?) {
        this.listener = listener
    }

    /**
     * Any earlier pre-draw listener is removed first, so only one pending start exists per view.
     */
    fun startFly(flyItem: GradualFlyItem, duration: Int, limit: Int) {
        passed = false
        currentItem = flyItem
        bindItem(flyItem)
        removePreDrawListener()
        preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val parentView = this@GradualFlyItemView.parent as? View
                val parentWidth = parentView?.width ?: 0
                val animationWidth = getContentRight()
                // Returning true lets the frame draw while widths are still zero. The listener
                // stays attached and tries again on the next frame.
                if (parentWidth <= 0 || animationWidth <= 0) {
                    return true
                }
                removePreDrawListener()
                // The threshold depends on the parent width, the content width and limit. It is
                // computed once per flight, and the full content width is always used as the
                // travel distance.
                val threshold = GradualFlyView.calcSpacing(parentWidth, animationWidth, limit)
                initAnimator(parentWidth, duration, threshold, animationWidth, true)
                animator!!.start()
                return true
            }
        }
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }
}
