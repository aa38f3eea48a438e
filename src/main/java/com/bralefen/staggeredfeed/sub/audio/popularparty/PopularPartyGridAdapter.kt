/*
 * Shows a fixed list of feeds as a grid, choosing each cell's kind from the feed's type value.
 * Type 1 inflates a popular-party cell, type 40 builds an ActivityFeedView, and any other type
 * gets a bare TextView holder. Every cell is laid out as a square with side itemWidth. When a
 * popular-party cell attaches to or detaches from the window, its tjdot id is passed to a
 * display-statistics manager.
 */
package com.bralefen.staggeredfeed.sub.audio.popularparty

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bralefen.bean.feed.ActivityInfo
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.PopularPartyItemLiveFeed
import com.bralefen.feeds.R
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.statistic2.DisplayStatisticRouter
import com.bralefen.staggeredfeed.sub.audio.LiveFeedViewHolder
import com.bralefen.staggeredfeed.sub.audio.PopularPartyFeedViewHolder
import com.bralefen.staggeredfeed.sub.audio.activityfeed.ActivityFeedView
import com.bralefen.staggeredfeed.sub.audio.activityfeed.ActivityFeedViewHolder

class PopularPartyGridAdapter(private val context: Context):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var feeds = ArrayList<BaseFeed>()
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Read only when a holder is created, so it must be set before the list first lays out; later
     * changes do not reach existing holders.
     */
    private var listener: LiveFeedViewHolder.Listener? = null
    /**
     * Used for both width and height. When only the primary constructor runs, it stays 0.
     */
    private var itemWidth: Int? = 0
    private var rankName: String = ""
    /**
     * rankName, firstButtonName and title are handed to each popular-party holder when it is
     * created.
     */
    private var firstButtonName: String? = ""
    private var title: String? = ""

    private val displayStatisticManager = DisplayStatisticRouter.getManager("tag_花椒台_new").apply {
        setEnabled(true)
    }

    companion object {}

    constructor(context: Context,
                list: List<BaseFeed>,
                itemWidth: Int,
                rank_name: String,
                firstButtonName: String?,
                title: String?,

    ): this(context) {
        setFeeds(list)
        this.itemWidth = itemWidth
        this.rankName = rank_name
        this.firstButtonName = firstButtonName
        this.title = title
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list have no effect
     * here.
     */
    private fun setFeeds(activeUsers: List<BaseFeed>): Boolean {
        feeds.clear()
        return feeds.addAll(activeUsers)
    }

    /**
     * Returns the live internal list; changing it changes what the adapter shows, and no notify
     * call is made for that.
     */
    fun getFeeds(): ArrayList<BaseFeed> {
        return feeds
    }

    override fun getItemCount(): Int {
        return feeds.size
    }

    override fun getItemViewType(position: Int): Int {
        // The feed's type doubles as the view type, so it must match the cases in
        // onCreateViewHolder.
        return feeds[position].type
    }

    fun setListener(listener: LiveFeedViewHolder.Listener?) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val feed = feeds[position]
        // Safe casts mean that a feed whose type picked a different holder class is left unbound
        // instead of throwing.
        if (feed is PopularPartyItemLiveFeed) {
            (holder as? PopularPartyFeedViewHolder)?.bindFeed(feed)
        } else if (feed is ActivityInfo) {
            (holder as? ActivityFeedViewHolder)?.bind(feed)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // A new LayoutParams is made on each call, so no two views share one.
        val layoutParams = ConstraintLayout.LayoutParams(itemWidth ?: 0, itemWidth ?: 0)
        return when (viewType) {
            1 -> {
                val itemView = layoutInflater.inflate(R.layout.popular_party_grid_item, parent, false) as ConstraintLayout
                itemView.layoutParams = layoutParams
                PopularPartyFeedViewHolder(itemView, listener, rankName, firstButtonName, title)
            }

            40 -> {

                val activityFeedView = ActivityFeedView(context)
                activityFeedView.layoutParams = layoutParams
                ActivityFeedViewHolder(activityFeedView)
            }

            else -> FeedViewHolder(TextView(parent.context))
        }
    }

    /**
     * Returns null for activity and placeholder holders, so only popular-party cells are reported
     * to the statistics manager.
     */
    fun findFeedId(viewHolder: RecyclerView.ViewHolder?): String? {
        return (viewHolder as? PopularPartyFeedViewHolder)?.getFeed()?.tjdot
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        findFeedId(holder)?.let {
            StringBuilder().append("---onViewAttachedToWindow---holder:").append(holder)
            // Attach and detach calls pair up by the same tjdot id, so the manager can tell when
            // an item is on screen.
            displayStatisticManager.onItemAttached(it)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        findFeedId(holder)?.let {
            StringBuilder().append("---onViewDetachedFromWindow---holder:").append(holder)
            displayStatisticManager.onItemDetached(it)
        }
    }



}
