package com.bralefen.picturecreate.view

import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.R
import com.bralefen.utils.DisplayUtils

/**
 * One square cell of the picker's grid: the thumbnail, the number badge in the top right corner
 * (its number in the selection, empty when not selected) and a mask that greys
 * the cell out when its kind can't be picked now.
 */
class PhotoItemView(context: Context) : FrameLayout(context) {

    val thumbView: ImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    val maskView: View = View(context).apply {
        setBackgroundColor(0x99000000.toInt())
        visibility = View.GONE
    }
    val numberView: TextView = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 12f
        setTextColor(-1)
        setBackgroundResource(R.drawable.k4)
    }

    init {
        layoutParams = LayoutParams(WIDTH, WIDTH)
        addView(thumbView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val margin = DisplayUtils.dip2px(4f)
        addView(maskView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val badge = DisplayUtils.dip2px(22f)
        addView(numberView, LayoutParams(badge, badge, Gravity.TOP or Gravity.END).apply {
            setMargins(0, margin, margin, 0)
        })
    }

    companion object {
        /** Width (and height) of a cell: a quarter of the screen, as the grid has four columns. */
        @JvmField
        val WIDTH: Int = Resources.getSystem().displayMetrics.widthPixels / 4
    }
}
