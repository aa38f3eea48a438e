package com.bralefen.nearby.live.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The title row of the nearby voice lives: the section's title on the left and "更多" on the right,
 * which the holder shows when more lives follow than the section lists.
 */
class VoiceLiveTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val titleText: TextView = TextView(context)
    val moreView: TextView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, 0, pad, 0)
        titleText.setTextColor(Color.parseColor("#222222"))
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        addView(titleText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        moreView.text = "更多"
        moreView.setTextColor(Color.parseColor("#888888"))
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        addView(moreView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
