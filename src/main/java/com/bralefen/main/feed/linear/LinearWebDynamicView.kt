/*
 * A vertical white feed card for web dynamic feeds, built from a header, a WebDynamicCoverView and
 * a footer. Each constructor calls init, which inflates the layout and looks up the three
 * children. bindFeed stores the feed and passes it to each child. updateFeedInfo forwards later
 * changes to the footer only, and getFeedState reads the header's two flags back.
 */
package com.bralefen.main.feed.linear

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.bralefen.R
import com.bralefen.bean.FeedUpdateInfo
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.FocusFeedUpdateInterface
import com.bralefen.feeds.LinearFeedState
import com.bralefen.feeds.LinearShowConfig
import com.bralefen.feeds.header.LinearHeaderView
import com.bralefen.main.feed.linear.component.cover.WebDynamicCoverView
import com.bralefen.main.feed.linear.component.footer.LinearFooterView

/**
 * 线性feed流 WebDynamic feed
 */
class LinearWebDynamicView : LinearLayout, FocusFeedUpdateInterface {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Assigned in init, which every constructor calls. Property initializers run before a
     * secondary constructor body, so these assignments are not overwritten.
     */
    private lateinit var headerView: LinearHeaderView
    private lateinit var coverView: WebDynamicCoverView
    private lateinit var footerView: LinearFooterView

    private var listener: Listener? = null
    private var focusFeed: BaseFocusFeed? = null

    private fun init(context: Context) {
        setBackgroundColor(Color.WHITE)
        orientation = VERTICAL;
        LayoutInflater.from(context).inflate(R.layout.linear_feed_web_dynamic_view, this)
        headerView = findViewById(R.id.header_view)
        coverView = findViewById(R.id.cover_view)
        footerView = findViewById(R.id.footer_view)
    }


    /**
     * A null state binds the header with both flags false. Unlike the header and footer, the cover
     * takes the feed without an index or config.
     */
    override fun bindFeed(focusFeed: BaseFocusFeed, state: LinearFeedState?, config: LinearShowConfig?, index: Int) {
        this.focusFeed = focusFeed
        headerView.bindHeader(focusFeed, state?.primaryState ?: false, state?.secondaryState ?: false, config)
        coverView.bindFeed(focusFeed)
        footerView.bindFeedWithConfig(focusFeed, index, config)
    }

    /**
     * feed header 设置监听
     */
    fun setListener(listener: Listener) {
        this.listener = listener
        // The cover gets no listener here because it handles its own clicks.
        headerView.setListener(listener)
        footerView.setListener(listener)
    }

    /**
     * feed 变化更新
     */
    fun updateFeedInfo(feedUpdateInfo: FeedUpdateInfo) {
        // Header and cover are not refreshed by feed updates.
        footerView.onFeedUpdate(feedUpdateInfo)
    }

    override fun getFeedState(): LinearFeedState {
        var state = LinearFeedState(headerView.getPrimaryFlag(), headerView.getSecondaryFlag())
        return state
    }

    /**
     * Combines the header and footer listener interfaces so one object can be passed to both.
     */
    interface Listener : LinearFooterView.Listener, LinearHeaderView.Listener

    override fun getFeed(): BaseFeed? {
        return focusFeed
    }
}
