/*
 * Keeps the grid's voice live feeds as a list that is replaced whole on every change. refreshData
 * swaps in the head result's feeds, and appendData adds page results without duplicates. Every
 * data position is a TYPE_FEED cell bound to a VoiceLiveFeedViewHolder.
 */
package com.bralefen.nearby.live.voicelive

import android.content.Context
import android.view.ViewGroup
import com.bralefen.feed.stagged.FeedGridViewV2
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper

/**
 * 语音直播页面的Feed适配器
 */
class VoiceLiveFeedAdapter(val listener: AllVoiceLiveGridViewListener,
                           loadingClickListener: AdapterLoadingView.Listener, context: Context): RecyclerListViewWrapper.RefreshAdapter<VoiceLiveFeedWithTitle, FeedListWrapper<VoiceLiveFeed>>(loadingClickListener, context) {
    companion object {
        const val TYPE_FEED = 1
    }

    var feeds: List<VoiceLiveFeed> = listOf()

    override fun getDataCount(): Int {
        return feeds.size
    }

    override fun onCreateDataViewHolder(holder: ViewGroup?, viewType: Int): FeedViewHolder {
        val feedGridView = FeedGridViewV2(mContext)
        return VoiceLiveFeedViewHolder(listener, feedGridView)
    }


    /**
     * A null result empties the list.
     */
    override fun refreshData(title: VoiceLiveFeedWithTitle?) {
        val feedList = ArrayList<VoiceLiveFeed>()
        title?.let {
            feedList.addAll(title.feedListWrapper.feeds)
        }
        feeds = feedList
        notifyDataSetChanged()
    }

    override fun appendData(feedWrapper: FeedListWrapper<VoiceLiveFeed>?) {
        feedWrapper?.let {
            it.feeds?.let {
                val previousSize = feeds.size
                val newFeeds = feeds + it
                // distinct keeps first occurrences by equals, so feeds already shown are not added
                // twice. Example: 10 shown plus a page of 5 with 2 already shown gives 13, so 3
                // rows are inserted from position 10.
                feeds = newFeeds.distinct()
                val newSize = feeds.size
                val addedCount = newSize - previousSize
                if (addedCount > 0) {
                    notifyItemRangeInserted(previousSize, addedCount)
                }
            }
        }
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        val viewHolder = holder as? VoiceLiveFeedViewHolder
        viewHolder?.showFeed(feeds[position])
    }

    override fun getDataViewType(position: Int): Int {
        return TYPE_FEED
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    fun getFeed(i: Int): VoiceLiveFeed? {
        return feedsIfValid(i)?.get(i)
    }

    private fun feedsIfValid(i: Int): List<VoiceLiveFeed>? {
        return if (i >= 0 && i < feeds.size) feeds else null
    }
}
