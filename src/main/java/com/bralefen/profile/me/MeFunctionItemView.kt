package com.bralefen.profile.me

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout

/**
 * One row of the me page (history, shop, level, account ...): a horizontal row whose children the
 * layout gives (title, the row's own values such as the balance or the level badge).
 */
class MeFunctionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
    }
}
