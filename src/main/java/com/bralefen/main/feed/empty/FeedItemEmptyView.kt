package com.bralefen.main.feed.empty

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.utils.DisplayUtils

/**
 * The placeholder row that a feed list shows when a page has no feeds: an image and a text, in
 * the size (dp) that the placeholder feed asks for.
 */
class FeedItemEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val textView: TextView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_feed_item_empty, this, true)
        textView = findViewById(R.id.feed_item_empty_text)
    }

    fun setEmptyText(text: String?) {
        textView.text = text ?: ""
    }

    fun setSize(width: Int, height: Int) {
        val params = layoutParams ?: ViewGroup.LayoutParams(0, 0)
        params.width = DisplayUtils.dip2px(width.toFloat())
        params.height = DisplayUtils.dip2px(height.toFloat())
        layoutParams = params
    }
}
