/*
 * A clickable row that shows a fixed action label and passes the last bound feed to a listener
 * when tapped. bindFeed stores the feed and sets the label, while initView wires the click and
 * finds the label view.
 */
package com.bralefen.feeds.text

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.bralefen.base.CustomConstraint
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.TextBtnFeed
import com.bralefen.feeds.LinearFeedListener
import com.bralefen.feeds.R
import com.bralefen.utils.StringUtilsLite

class ConstraintTextBtnView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CustomConstraint(context, attrs, defStyleAttr) {

    /**
     * Null until bindFeed runs; a tap with no feed or no listener does nothing.
     */
    private var feed: BaseFocusFeed? = null

    private var actionText: TextView? = null

    private var listener: Listener? = null

    override fun getLayoutId(): Int {
        return R.layout.K
    }

    override fun initView() {
        setOnClickListener {
            feed?.let {
                listener?.onFocusFeedClick(it)
            }
        }
        actionText = findViewById(R.id.w)
    }

    fun bindFeed(feed: TextBtnFeed?) {
        this.feed = feed
        // Every feed gets the same resource string, and the text is skipped while actionText is
        // still null.
        actionText?.text = StringUtilsLite.getString(com.bralefen.baseui.R.string.y)
    }

    fun setListener(listener: LinearFeedListener) {
        this.listener = listener
    }

    interface Listener {

        fun onFocusFeedClick(feed: BaseFocusFeed)
    }
}
