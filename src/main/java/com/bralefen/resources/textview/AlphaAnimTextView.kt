/*
 * Cross-fades text between two stacked TextViews inflated into this FrameLayout. showText records
 * the latest text, then either fades outView out over 240 ms while inView fades in over 240 ms
 * after a 160 ms delay, or swaps instantly. When the fade-in ends, outView takes the recorded
 * text, so the next fade starts from it.
 */
package com.bralefen.resources.textview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import com.bralefen.resources.R

class AlphaAnimTextView(context: Context, attributeSet: AttributeSet) :
    FrameLayout(context, attributeSet) {
    val outView: TextView
    val inView: TextView

    /**
     * Latest non-null text given to showText, read only when a fade-in ends; if calls overlap,
     * outView gets the newest text rather than the one that started that animation.
     */
    private var pendingText: CharSequence? = null

    init {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.a, this, true)

        outView = inflate.findViewById<TextView>(R.id.b)!!
        inView = inflate.findViewById<TextView>(R.id.a)!!
    }

    private fun startAlphaAnimation() {
        outView.alpha = 1F
        ViewCompat.animate(outView)
            .alpha(0f)
            .setDuration(240)
            .start()


        inView.alpha = 0F
        ViewCompat.animate(inView)
            .alpha(1f)
            .setDuration(240)
            .setStartDelay(160)
            .setListener(object : ViewPropertyAnimatorListener {
                override fun onAnimationStart(view: View) {

                }

                override fun onAnimationEnd(view: View) {
                    pendingText?.let {
                        outView.text = it
                    }
                }

                override fun onAnimationCancel(view: View) {

                }

            })
            .start()
    }

    fun showText(text: CharSequence?, showAnim: Boolean = false) {
        // Null text returns early, leaving both views and pendingText unchanged.
        if (text == null) {
            return
        }
        pendingText = text

        if (showAnim) {
            inView.text = text
            startAlphaAnimation()
        } else {
            // Without animation, only inView is visible and both views hold the text, the same
            // state a finished fade leaves.
            outView.alpha = 0f
            inView.alpha = 1f
            inView.text = text
            outView.text = text
        }
    }
}
