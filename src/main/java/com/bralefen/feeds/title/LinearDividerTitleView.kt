package com.bralefen.feeds.title

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.R
import com.bralefen.bean.DividerFeed

/**
 * The heading row between two sections of a feed list (feed type 14): the divider's title, or its
 * name when it has no title. A divider with neither takes no room.
 */
class LinearDividerTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView

    init {
        View.inflate(context, R.layout.view_linear_divider_title, this)
        titleView = requireViewById<TextView>(R.id.divider_title)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /** The list's feed listener, as every linear row takes it; a heading row reports no tap to it. */
    var listener: com.bralefen.feeds.LinearFeedListener? = null
        private set

    fun setListener(listener: com.bralefen.feeds.LinearFeedListener?) {
        this.listener = listener
    }

    fun bind(feed: DividerFeed?) {
        if (feed == null || feed.isEmpty) {
            visibility = GONE
            return
        }
        visibility = VISIBLE
        titleView.text = if (!TextUtils.isEmpty(feed.title)) feed.title else feed.name
    }
}
