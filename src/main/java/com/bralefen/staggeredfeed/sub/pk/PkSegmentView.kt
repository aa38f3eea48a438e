package com.bralefen.staggeredfeed.sub.pk

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The two sides of a PK row; a tap on a side is handed on with its position (0 left, 1 right).
 */
class PkSegmentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnPkSegmentClickListener {
        fun onPkSegmentClick(position: Int)
    }
}
