package com.bralefen.main.feed.linear

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.bralefen.bean.feed.TitleFeed
import com.bralefen.utils.DisplayUtils

/** A section heading row of the feed lists: the title feed's text. */
class LinearTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        textSize = 16f
        setPadding(0, DisplayUtils.dip2px(10f), 0, DisplayUtils.dip2px(10f))
    }

    fun bind(feed: TitleFeed) {
        text = feed.title ?: ""
    }

    fun setTitleColor(color: Int) {
        setTextColor(color)
    }
}
