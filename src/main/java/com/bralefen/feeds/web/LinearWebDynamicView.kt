/*
 * Shows one web-dynamic feed as a vertical list row made of a header, a web cover and a footer,
 * inflated into the view itself. bindFeed stores the focus feed for getFeed and passes it to all
 * three children; the header also gets two flags taken from an optional saved row state.
 * getFeedState reads those flags back from the header, so a later bind can restore them.
 * setListener gives one listener to both header and footer.
 */
package com.bralefen.feeds.web

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.bralefen.baseui.R as BaseUiR
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.FocusFeedUpdateInterface
import com.bralefen.feeds.LinearFeedState
import com.bralefen.feeds.LinearShowConfig
import com.bralefen.feeds.R
import com.bralefen.main.feed.linear.component.footer.LinearFooterView
import com.bralefen.feeds.header.LinearHeaderView

class LinearWebDynamicView : LinearLayout, FocusFeedUpdateInterface {
    private var headerView: LinearHeaderView? = null
    private var coverView: WebDynamicCoverView? = null
    private var footerView: LinearFooterView? = null
    /**
     * Last focus feed given to bindFeed; null until the first bind.
     */
    private var feed: BaseFocusFeed? = null

    private var listener:Listener? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    /**
     * Runs from every constructor, so the three child fields are set before any other method runs;
     * the non-null assertions in later methods rely on this.
     */
    private fun initView(context: Context) {
        orientation = VERTICAL
        setBackgroundResource(BaseUiR.drawable.T3)
        val view = LayoutInflater.from(context).inflate(R.layout.S, this)
        headerView = view.findViewById<View>(R.id.L) as LinearHeaderView
        coverView = view.findViewById<View>(R.id.s) as WebDynamicCoverView
        footerView = view.findViewById<View>(R.id.G) as LinearFooterView
    }

    override fun getFeed(): BaseFeed? {
        return feed
    }

    override fun bindFeed(
        focusFeed: BaseFocusFeed,
        linearFeedState: LinearFeedState?,
        showConfig: LinearShowConfig?,
        positionInAdapter: Int
    ) {
        feed = focusFeed
        // Both flags default to false when no state is given, e.g. a fresh row bound with a null
        // linearFeedState shows the header with false and false.
        var isFlagA = false
        var isFlagB = false
        linearFeedState?.let {
            isFlagA = it.primaryState
            isFlagB = it.secondaryState
        }
        headerView!!.bindHeader(focusFeed, isFlagA, isFlagB, showConfig)
        coverView!!.bindFeed(focusFeed)
        footerView!!.bindFeedWithConfig(focusFeed, positionInAdapter, showConfig)
    }

    /**
     * Builds a new state from the header's current flags, the same two values bindFeed takes back
     * from a LinearFeedState.
     */
    override fun getFeedState(): LinearFeedState {
        return LinearFeedState(headerView!!.getPrimaryFlag(), headerView!!.getSecondaryFlag())
    }

    /**
     * The listener is kept in this view and also handed to the header and footer, which do the
     * actual calling back.
     */
    fun setListener(listener: Listener) {
        this.listener = listener
        headerView!!.setListener(listener)
        footerView!!.setListener(listener)
    }

    /**
     * One object implementing both child listener types can serve the header and the footer at
     * once.
     */
    interface Listener : LinearHeaderView.Listener, LinearFooterView.Listener
}
