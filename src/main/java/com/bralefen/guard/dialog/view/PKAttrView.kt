package com.bralefen.guard.dialog.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.glide.GlideImageLoader

/**
 * One attribute of the seat holder: its icon, name and value; a changed value fades in when asked.
 */
class PKAttrView(context: Context) : LinearLayout(context) {

    private val density = context.resources.displayMetrics.density
    private val iconView = ImageView(context)
    private val descView = TextView(context).apply { setTextColor(Color.WHITE); textSize = 11f }
    private val valueView = TextView(context).apply { setTextColor(Color.YELLOW); textSize = 11f }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = (16 * density).toInt()
        addView(iconView, LayoutParams(size, size))
        addView(descView)
        addView(valueView)
    }

    fun setAttr(desc: String?, icon: String?, value: String, anim: Boolean) {
        descView.text = desc
        if (icon.isNullOrEmpty()) {
            iconView.setImageDrawable(null)
        } else {
            GlideImageLoader.getInstance().loadImage(icon, iconView)
        }
        if (anim && valueView.text?.toString() != " $value") {
            valueView.alpha = 0f
            valueView.animate().alpha(1f).setDuration(500).start()
        }
        valueView.text = " $value"
    }
}
