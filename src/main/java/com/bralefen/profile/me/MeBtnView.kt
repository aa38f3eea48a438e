package com.bralefen.profile.me

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A button of the me page's top row (messages, tasks, fans group, mall) that can carry a badge in
 * its top right corner: a red dot ([dotType]) or a number ([numberType]). The layout gives its
 * content; the badge is laid over it.
 */
class MeBtnView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val dotView = View(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.RED)
        }
        visibility = GONE
    }

    private val numberView = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = 10f
        gravity = Gravity.CENTER
        background = GradientDrawable().apply {
            cornerRadius = 8 * resources.displayMetrics.density
            setColor(Color.RED)
        }
        visibility = GONE
    }

    init {
        val density = resources.displayMetrics.density
        val dot = (8 * density).toInt()
        addView(dotView, LayoutParams(dot, dot, Gravity.TOP or Gravity.END))
        addView(numberView, LayoutParams(LayoutParams.WRAP_CONTENT, (16 * density).toInt(), Gravity.TOP or Gravity.END))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout's children come after the badges; the badges go back on top.
        dotView.bringToFront()
        numberView.bringToFront()
    }

    /** Shows the badge of [type]; a number badge shows [count] (99+ above 99). */
    fun showIndicator(type: Int, count: Int) {
        if (type == NUMBER) {
            numberView.text = if (count > 99) "99+" else count.toString()
            numberView.visibility = VISIBLE
            dotView.visibility = GONE
        } else {
            dotView.visibility = VISIBLE
        }
    }

    /** Hides the badge of [type]. */
    fun hideIndicator(type: Int) {
        if (type == NUMBER) {
            numberView.visibility = GONE
        } else {
            dotView.visibility = GONE
        }
    }

    companion object {
        private const val DOT = 0
        private const val NUMBER = 1

        @JvmStatic
        fun dotType(): Int = DOT

        @JvmStatic
        fun numberType(): Int = NUMBER
    }
}
