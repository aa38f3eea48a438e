package com.bralefen.feeds.replaycollection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.bean.feed.ReplayCollectionInfo
import com.bralefen.feeds.LinearFeedListener

/** The replay collection row of the linear feed list: the anchor's name and the number of replays. */
class LinearReplayCollectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private var listener: LinearFeedListener? = null
    private val authorView: TextView
    private val countView: TextView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_linear_feed_row, this, true)
        authorView = findViewById(R.id.linear_feed_author)
        countView = findViewById(R.id.linear_feed_count)
        findViewById<View>(R.id.linear_feed_title).visibility = View.GONE
        findViewById<View>(R.id.linear_feed_cover).visibility = View.GONE
    }

    fun setListener(listener: LinearFeedListener?) {
        this.listener = listener
    }

    fun bindFeed(info: ReplayCollectionInfo) {
        authorView.text = info.author?.nickname ?: ""
        countView.text = info.count.toString()
    }
}
