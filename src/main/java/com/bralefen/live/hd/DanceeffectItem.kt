package com.bralefen.live.hd

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * One effect of the dance effect bar ([DanceeffectDragLayout]): its name, bold and highlighted
 * while the effect is on.
 */
class DanceeffectItem(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /** Shows the item on ([selected] true) or off. */
    fun updateSelected(selected: Boolean) {
        isSelected = selected
        setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        setTextColor(if (selected) 0xFFFF65B7.toInt() else 0xFFFFFFFF.toInt())
    }
}
