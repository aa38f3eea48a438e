package com.bralefen.resources.popup

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A text tip popup pointing at [anchor]: built step by step, shown after its delay beside the
 * anchor (above it for [Position.TOP]), and closed after its auto-dismiss time. In landscape it
 * takes at most half the screen's width.
 */
class HJViewPopup private constructor(private val anchor: View) {
    private var text: CharSequence? = null
    private var backgroundColor = Color.BLACK
    private var delay = 0L
    private var align = ALIGN.CENTER
    private var autoDismiss = false
    private var dismissAfter = 0L
    private var position = Position.TOP
    private var landscape = false
    private var textUnit = TypedValue.COMPLEX_UNIT_SP
    private var textSize = 12f
    private var maxWidth = 0

    fun text(text: CharSequence?) = apply { this.text = text }

    fun backgroundColor(color: Int) = apply { backgroundColor = color }

    fun delay(delay: Long) = apply { this.delay = delay }

    fun align(align: ALIGN) = apply { this.align = align }

    fun autoDismiss(auto: Boolean, after: Long) = apply {
        autoDismiss = auto
        dismissAfter = after
    }

    fun position(position: Position) = apply { this.position = position }

    fun landscape(landscape: Boolean) = apply { this.landscape = landscape }

    fun textSize(unit: Int, size: Float) = apply {
        textUnit = unit
        textSize = size
    }

    fun maxWidth(width: Int) = apply { maxWidth = width }

    fun show(parent: View, landscape: Boolean = this.landscape): TooltipView {
        val context = anchor.context
        val density = context.resources.displayMetrics.density
        val screenWidth = context.resources.displayMetrics.widthPixels
        val textView = TextView(context).apply {
            text = this@HJViewPopup.text
            setTextColor(Color.WHITE)
            setTextSize(textUnit, textSize)
            val pad = (8 * density).toInt()
            setPadding(pad, pad / 2, pad, pad / 2)
            background = GradientDrawable().apply {
                setColor(backgroundColor)
                cornerRadius = 6 * density
            }
            var limit = if (maxWidth > 0) maxWidth else screenWidth
            if (landscape) limit = minOf(limit, screenWidth / 2)
            setMaxWidth(limit)
        }
        val window = PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val tooltip = TooltipView(window)
        parent.postDelayed({
            if (tooltip.cancelled || anchor.windowToken == null) return@postDelayed
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val w = textView.measuredWidth
            val h = textView.measuredHeight
            var x = when (align) {
                ALIGN.START -> 0
                ALIGN.CENTER -> (anchor.width - w) / 2
                ALIGN.END -> anchor.width - w
            }
            val y = when (position) {
                Position.TOP -> -(anchor.height + h)
                Position.BOTTOM -> 0
                Position.LEFT -> -(anchor.height + h) / 2
            }
            if (position == Position.LEFT) x = -w
            window.showAsDropDown(anchor, x, y)
            if (autoDismiss) {
                anchor.postDelayed({ tooltip.dismiss() }, dismissAfter)
            }
        }, delay)
        return tooltip
    }

    companion object {
        @JvmStatic
        fun create(anchor: View) = HJViewPopup(anchor)
    }
}
