package com.bralefen.main.feed.recommand

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.bean.RecommendFocusFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.utils.DisplayUtils

/** The recommended-feeds card of the feed lists: the card's name over its feeds' titles. */
class RecommendFocusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val padding = DisplayUtils.dip2px(8f)

    init {
        orientation = VERTICAL
    }

    fun bindFeed(feed: RecommendFocusFeed, position: Int) {
        removeAllViews()
        addView(line(feed.name))
        feed.recommends?.forEach { addView(line((it as? BaseFocusFeed)?.title)) }
    }

    private fun line(text: String?) = TextView(context).apply {
        this.text = text ?: ""
        setPadding(padding, padding / 2, padding, padding / 2)
    }
}
