/*
 * Shows this tip view when a dance effect supports transform, then hides it three seconds later
 * with a CountDownTimer. showEffect starts the timer, and both hide and the timer's own finish use
 * onFinish to set the view to GONE.
 */
package com.bralefen.live

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.MotionEvent
import com.bralefen.R
import com.bralefen.base.CustomConstraint
import com.bralefen.live.hd.danceeffect.bean.DanceEffectInfo

class DanceEffectTipView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomConstraint(context, attrs, defStyleAttr)
{

    override fun getLayoutId(): Int = R.layout.layout_dance_effect_tip_view

    override fun initView() {
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * The tick interval equals the total time, so onTick has no work to do and only onFinish
     * matters.
     */
    private val hideTimer = object : CountDownTimer(3000,3000){
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            visibility = GONE
            cancel()
        }

    }

    fun showEffect(effect: DanceEffectInfo?) {
        if (effect == null) {
            return
        }
        if (effect.supportTransform) {
            visibility = VISIBLE
            hideTimer.start()
        } else {
            hide()
        }
    }

    fun hide() {
        // Calls onFinish directly, so the view goes GONE at once and any pending countdown is
        // cancelled.
        hideTimer.onFinish()
    }


}
