package com.bralefen.nearby.live.views

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView

/**
 * A card of the nearby lives and voice lives: the cover, its corner text at the top left, the
 * author's name at the bottom and, on the right, the distance (a live) or the watch count (a
 * voice live).
 */
class NearbyGridView(context: Context) : FrameLayout(context) {

    val coverView = SimpleDraweeView(context)
    val cornerText = TextView(context)
    val nameText = TextView(context)
    val infoText = TextView(context)

    init {
        val size = context.resources.displayMetrics.widthPixels / 2
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
        setBackgroundColor(Color.parseColor("#DDDDDD"))
        addView(coverView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val pad = (6 * resources.displayMetrics.density).toInt()
        cornerText.setTextColor(Color.WHITE)
        cornerText.setBackgroundColor(Color.parseColor("#99000000"))
        cornerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        cornerText.setPadding(pad, 0, pad, 0)
        addView(cornerText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
        val bottom = LinearLayout(context)
        bottom.setPadding(pad, pad, pad, pad)
        bottom.setBackgroundColor(Color.parseColor("#66000000"))
        nameText.setTextColor(Color.WHITE)
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        nameText.maxLines = 1
        bottom.addView(nameText, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        infoText.setTextColor(Color.WHITE)
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        bottom.addView(infoText, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(bottom, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    fun show(image: String, corner: String?, name: String, info: String?) {
        FrescoImageLoader.getInstance().loadImage(coverView, image)
        cornerText.text = corner
        cornerText.visibility = if (corner.isNullOrEmpty()) GONE else VISIBLE
        nameText.text = name
        infoText.text = info
    }
}
