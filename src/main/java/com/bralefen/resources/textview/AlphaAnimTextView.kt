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

/**
 * Two stacked text views: outView holds the text currently shown and inView receives the incoming
 * text. Both views are inflated from the layout in init.
 */
class AlphaAnimTextView(context: Context, attributeSet: AttributeSet) :
    FrameLayout(context, attributeSet) {
    val outView: TextView
    val inView: TextView

    /**
     * Latest text passed to showText. The listener below reads it when it fires, so outView always
     * gets the newest text, even after several quick calls.
     */
    private var pendingText: CharSequence? = null

    init {
        val inflate =
            LayoutInflater.from(context).inflate(R.layout.a, this, true)

        outView = inflate.findViewById(R.id.b)
        inView = inflate.findViewById(R.id.a)
    }

    private fun startAlphaAnimation() {
        // Both alphas are reset before each run, so a repeated call starts from outView opaque and
        // inView hidden, whatever an earlier run left.
        outView.alpha = 1F
        ViewCompat.e(outView)
            .b(0f)
            .j(240)
            .p()


        inView.alpha = 0F
        ViewCompat.e(inView)
            .b(1f)
            .j(240)
            .n(160)
            .l(object : ViewPropertyAnimatorListener {
                override fun a(view: View) {

                }

                override fun b(view: View) {
                    // If pendingText is null, outView keeps its old text.
                    pendingText?.let {
                        outView.text = it
                    }
                }

                override fun c(view: View) {

                }

            })
            .p()
    }

    fun showText(text: CharSequence?, showAnim: Boolean = false) {
        // Null input is ignored; the shown text and pendingText stay unchanged.
        if (text == null) {
            return
        }
        pendingText = text

        if (showAnim) {
            inView.text = text
            startAlphaAnimation()
        } else {
            // Without animation, inView becomes the visible view. Both views get the same text so
            // a later animated call starts consistent.
            outView.alpha = 0f
            inView.alpha = 1f
            inView.text = text
            outView.text = text
        }
    }
}
