/*
 * Shows a combo multiplier number in one child view and plays a chained animation on it: enter (80
 * ms), then pulse (50 ms), then exit (50 ms). Each step is started from the end listener of the
 * step before it. initView loads the view and all three animations. Until it has run, showCombo
 * and reset do nothing, because every field access is null-safe. reset sets the number to 0, hides
 * the view and stops any running animation. handleMessage ignores every message.
 */
package com.bralefen.gift.view

import android.content.Context
import android.os.Message
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import com.bralefen.R
import com.bralefen.base.CustomConstraint
import com.bralefen.base.WeakHandler
import com.bralefen.baseui.R as BaseUiR
import com.bralefen.gift.anim.SimpleAnimationListener

class GiftBroadcastComboView(
    context: Context?,
    attrs: AttributeSet?
) : CustomConstraint(context, attrs), WeakHandler.IHandler {
    /**
     * Null until initView finds it. All three animations below also run on this view.
     */
    private var multiplyView: GiftMultiplyView? = null
    private var enterAnimation: Animation? = null
    private var pulseAnimation: Animation? = null
    private var exitAnimation: Animation? = null

    override fun handleMessage(msg: Message) {

    }

    /**
     * Clears the number before hiding it, so stale text is not shown when the view next becomes
     * visible.
     */
    private fun resetView() {
        multiplyView?.setMultiplyNumber(0)
        multiplyView?.visibility = View.INVISIBLE
        multiplyView?.clearAnimation()
    }

    override fun getLayoutId(): Int {
        return R.layout.comment_gift_broadcast_combo_view
    }

    override fun initView() {
        multiplyView = findViewById(R.id.gift_multiply_view)
        // Passes a span that scales text to half its size.
        multiplyView?.setNumberSizeSpan(RelativeSizeSpan(0.5f))
        enterAnimation = AnimationUtils.loadAnimation(context, BaseUiR.anim.gift_combo_enter)
        // The interpolator and duration set here replace any that the animation resource defines.
        enterAnimation?.interpolator = LinearInterpolator()
        enterAnimation?.duration = 80
        pulseAnimation = AnimationUtils.loadAnimation(context, BaseUiR.anim.gift_combo_pulse)
        pulseAnimation?.interpolator = LinearInterpolator()
        pulseAnimation?.duration = 50
        exitAnimation = AnimationUtils.loadAnimation(context, BaseUiR.anim.gift_combo_exit)
        exitAnimation?.interpolator = LinearInterpolator()
        exitAnimation?.duration = 50
        // Enter end starts pulse and pulse end starts exit, so one showCombo call plays all three
        // in sequence.
        enterAnimation?.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                multiplyView?.startAnimation(pulseAnimation)
            }
        })
        pulseAnimation?.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                multiplyView?.startAnimation(exitAnimation)
            }
        })
        // The chain stops here. Nothing hides the view after exit, except reset.
        exitAnimation?.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {}
        })
    }

    fun reset() {
        resetView()
    }

    /**
     * Calling this again mid-chain restarts from the enter step, since startAnimation replaces the
     * view's current animation.
     */
    fun showCombo(comboNumber: Int) {
        multiplyView?.setVisibility(VISIBLE)
        multiplyView?.setMultiplyNumber(comboNumber)
        multiplyView?.startAnimation(enterAnimation)
    }

    companion object
}
