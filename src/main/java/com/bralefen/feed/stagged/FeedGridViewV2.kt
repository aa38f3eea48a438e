package com.bralefen.feed.stagged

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
 * A square card of a two-column feed grid, shown from a [FeedGridViewClass]: the cover, the top
 * corner text at the top right, the left corner texts at the bottom left (the title in [titleView],
 * the texts above it over it, as their visibilities say) and the right corner text at the bottom
 * right.
 */
class FeedGridViewV2(context: Context) : FrameLayout(context) {

    val coverView = SimpleDraweeView(context)
    val rtopView = TextView(context)
    val titleView = TextView(context)
    val aboveView = TextView(context)
    val above1View = TextView(context)
    val rightCornerView = TextView(context)

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            context.resources.displayMetrics.widthPixels / 2)
        setBackgroundColor(Color.parseColor("#DDDDDD"))
        addView(coverView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val pad = (6 * resources.displayMetrics.density).toInt()
        rtopView.setTextColor(Color.WHITE)
        rtopView.setBackgroundColor(Color.parseColor("#99000000"))
        rtopView.setPadding(pad, 0, pad, 0)
        addView(rtopView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        val bottom = LinearLayout(context)
        bottom.orientation = LinearLayout.VERTICAL
        bottom.setPadding(pad, pad, pad, pad)
        bottom.setBackgroundColor(Color.parseColor("#66000000"))
        for (text in listOf(above1View, aboveView)) {
            text.setTextColor(Color.WHITE)
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            bottom.addView(text)
        }
        val row = LinearLayout(context)
        titleView.setTextColor(Color.WHITE)
        titleView.maxLines = 1
        row.addView(titleView, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        rightCornerView.setTextColor(Color.WHITE)
        rightCornerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        row.addView(rightCornerView)
        bottom.addView(row)
        addView(bottom, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    fun bind(data: FeedGridViewClass) {
        FrescoImageLoader.getInstance().loadImage(coverView, data.cover)
        rtopView.text = data.rtopText
        rtopView.visibility = if (data.rtopText.isEmpty()) GONE else VISIBLE
        titleView.text = data.leftCornerText
        rightCornerView.text = data.rightCornerText
        aboveView.text = data.leftCornerTextAbove
        aboveView.visibility = data.leftCornerTextAboveVisibility
        above1View.text = data.leftCornerTextAbove1
        above1View.visibility = data.leftCornerTextAbove1Visibility
    }
}
