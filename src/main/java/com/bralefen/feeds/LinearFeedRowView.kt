package com.bralefen.feeds

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed

/**
 * The plain row that the linear feed views share: the author's name, a title, a cover and a count.
 * A subclass says what its feed shows in each and which click it reports.
 */
abstract class LinearFeedRowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), FocusFeedUpdateInterface {

    protected var feedListener: LinearFeedListener? = null
        private set
    protected var feed: BaseFocusFeed? = null
    protected var position = -1
    private var state = LinearFeedState(false, false)

    protected val authorView: TextView
    protected val titleView: TextView
    protected val coverView: ImageView
    protected val countView: TextView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_linear_feed_row, this, true)
        authorView = findViewById(R.id.linear_feed_author)
        titleView = findViewById(R.id.linear_feed_title)
        coverView = findViewById(R.id.linear_feed_cover)
        countView = findViewById(R.id.linear_feed_count)
        setOnClickListener { v -> feed?.let { onRowClick(it, v) } }
        authorView.setOnClickListener { v ->
            val f = feed ?: return@setOnClickListener
            val author = f.author ?: return@setOnClickListener
            feedListener?.onAuthorClick(f, author, v)
        }
    }

    fun setListener(listener: LinearFeedListener?) {
        feedListener = listener
    }

    override fun getFeed(): BaseFeed? = feed

    override fun getFeedState(): LinearFeedState = state

    override fun bindFeed(focusFeed: BaseFocusFeed, linearFeedState: LinearFeedState?, showConfig: LinearShowConfig?, positionInAdapter: Int) {
        feed = focusFeed
        position = positionInAdapter
        state = linearFeedState ?: LinearFeedState(false, false)
        authorView.text = focusFeed.author?.nickname ?: ""
        val title = titleOf(focusFeed)
        titleView.text = title ?: ""
        titleView.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        val cover = coverOf(focusFeed)
        if (TextUtils.isEmpty(cover)) {
            coverView.visibility = View.GONE
        } else {
            coverView.visibility = View.VISIBLE
            GlideImageLoader.getInstance().loadImage(cover, coverView)
        }
        countView.text = countOf(focusFeed).toString()
    }

    /** The title line; the feed's title unless the subclass shows another text. */
    protected open fun titleOf(feed: BaseFocusFeed): String? = feed.title

    /** The cover image's address; the feed's image unless the subclass has its own. */
    protected open fun coverOf(feed: BaseFocusFeed): String? = feed.image

    /** The count line: the feed's praises unless the subclass counts otherwise. */
    protected open fun countOf(feed: BaseFocusFeed): Long = feed.praises

    protected abstract fun onRowClick(feed: BaseFocusFeed, v: View)
}
