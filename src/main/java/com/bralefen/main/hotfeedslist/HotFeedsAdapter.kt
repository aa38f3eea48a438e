/*
 * Shows a list of feeds in a RecyclerView, building on RecyclerListViewWrapper.RefreshAdapter,
 * which calls the data hooks for counting, typing, creating and binding rows. Rows are created and
 * bound through AdapterUtils, using a display config chosen by feed type and a player state from
 * the shared LinearFeedStateManager. Vote and voice changes are sent as payloads through
 * notifyItemChanged, so only the affected view updates instead of the whole row being rebound.
 * Follow state works in two steps: putFocusFeed records a focus feed against its row position, and
 * markFollowed later consumes that entry.
 */
package com.bralefen.main.hotfeedslist

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bralefen.R
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.bean.feed.TextFeed
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.bean.feed.VoiceFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.bean.feed.VoteResult
import com.bralefen.bean.feed.WebDynamicFeed
import com.bralefen.feeds.LinearFeedListener
import com.bralefen.feeds.LinearFeedStateManager
import com.bralefen.feeds.LinearShowConfig
import com.bralefen.feeds.voice.LinearVoiceView
import com.bralefen.feeds.vote.LinearVoteView
import com.bralefen.live.WatchesPagerManager
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedBeanHelper
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.linear.AdapterUtils

class HotFeedsAdapter(
        adapterLoadingListener: AdapterLoadingView.Listener,
        context: Context,
        private val feedListener: LinearFeedListener,
        private val tag: String,
        private val stateManager: LinearFeedStateManager
) : RecyclerListViewWrapper.RefreshAdapter<List<BaseFeed>, List<BaseFeed>>(adapterLoadingListener, context) {
    /**
     * Payload markers read back in the payload overload of onBindViewHolder; the three values must
     * stay distinct so each branch of the when is reached.
     */
    private val voiceType = 1
    private val voiceStoppedType = 2
    private var voteType = 0
    /**
     * Every change made in this class assigns a new list instead of editing the current one.
     */
    var feeds: List<BaseFeed> = listOf()
        private set
    /**
     * Keyed by the adapter position at the time putFocusFeed ran; entries are removed only by
     * markFollowed.
     */
    private val focusFeeds = SparseArray<BaseFocusFeed>()

    override fun onCreateDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        return AdapterUtils.createFeedViewHolder(mContext, parent, viewType, feedListener)
    }

    override fun getDataCount(): Int {
        return feeds.size
    }

    override fun getDataViewType(position: Int): Int {
        return AdapterUtils.getItemViewType(feeds[position])
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        val feed = feeds[position]
        // Video, image, vote, web and text feeds use the media layout, and every other feed type
        // gets the default one.
        val config: LinearShowConfig = if (feed is VideoFeed || feed is ImageFeed || feed is VoteFeed
                || feed is WebDynamicFeed || feed is TextFeed) {
            LinearShowConfig.MEDIA_CONTENT
        } else {
            LinearShowConfig.DEFAULT_CONTENT
        }
        val playerState = stateManager.getState(position)
        AdapterUtils.bindFeed(feed, holder, playerState, config)
    }


    override fun onBindViewHolder(holder: FeedViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payload, the row is fully rebound; otherwise only the first payload is read.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val obj = payloads[0]
            var feed = feeds[position]
            when {
                // Forwarded rows are unwrapped to their real feed, and the cast expects a
                // LinearVoteView showing a VoteFeed.
                obj == voteType -> {
                    if (feed is ForwardFeed) {
                        feed = feed.getRealFeed()
                    }
                    val voteView = holder.itemView as LinearVoteView
                    voteView.updateVote(feed as VoteFeed)
                }
                obj == voiceType -> {
                    if ((feed is BaseFocusFeed) && (holder.itemView is LinearVoiceView)) {
                        (holder.itemView as LinearVoiceView).updatePlay(feed)
                    }
                }
                obj == voiceStoppedType -> {
                    if ((feed is BaseFocusFeed) && (holder.itemView is LinearVoiceView)) {
                        (holder.itemView as LinearVoiceView).updateStop(feed)
                    }
                }
            }
        }
    }

    fun putFocusFeed(recyclerView: RecyclerView, v: View, baseFocusFeed: BaseFocusFeed) {
        // The view must sit inside a child of recyclerView, or the !! throws.
        val viewHolder = recyclerView.findContainingViewHolder(v)!!
        val position = viewHolder.adapterPosition
        focusFeeds.put(position, baseFocusFeed)
    }

    /**
     * Finds the entry that is the same object as focusFeed, marks its author followed and plays
     * the follow animation if the row is on screen. The entry is then removed, and the loop stops
     * at the first match.
     */
    fun markFollowed(focusFeed: BaseFocusFeed, recyclerView: RecyclerView) {
        val size = focusFeeds.size()
        for (i in 0 until size) {
            val key = focusFeeds.keyAt(i)
            val baseFocusFeed = focusFeeds[key]
            if (baseFocusFeed != null && baseFocusFeed === focusFeed) {
                baseFocusFeed.author?.followed = true
                // Returns null when the row is not laid out; in that case only the data flag
                // changes.
                val holder = recyclerView.findViewHolderForAdapterPosition(key)
                if (holder != null) {
                    (holder.itemView.findViewById<View>(R.id.hot_feed_follow_anim) as? LottieAnimationView)?.playAnimation()
                }
                focusFeeds.remove(key)
                break
            }
        }
    }

    /**
     * For each row whose relateid matches, picks a play or stop payload from the first voice of
     * the feed. For forwarded rows, the real feed of the passed feed is checked, so voiceList must
     * be non-empty. A changeState of 3 selects the stopped payload, and any other value selects
     * the playing one.
     */
    fun notifyVoiceChanged(baseVoiceFeed: BaseFocusFeed) {
        (0 until getDataCount()).forEach {
            val feed = feeds[it]
            if (feed is BaseFeed && TextUtils.equals(baseVoiceFeed.relateid, feed.relateid)) {
                var curVoiceFeed: BaseFocusFeed = baseVoiceFeed
                if (feed is ForwardFeed) {
                    curVoiceFeed = baseVoiceFeed.getRealFeed()
                }
                if (curVoiceFeed is VoiceFeed) {
                    val voiceBean = curVoiceFeed.voiceList[0]
                    if (voiceBean.changeState == 3) {
                        notifyItemChanged(it, voiceStoppedType)
                    } else {
                        notifyItemChanged(it, voiceType)
                    }
                }
            }
        }
    }

    /**
     * Copies options and people into the first row whose relateid equals the vote id, turns off
     * further voting and sends the vote payload. It returns after that first match.
     */
    fun updateVoteResult(voteResult: VoteResult) {
        (0 until getDataCount()).forEach {
            var feed = feeds[it]
            if (TextUtils.equals(voteResult.getVoteid(), feed.relateid)) {
                if (feed is ForwardFeed) {
                    feed = feed.getRealFeed()
                }
                val voteFeed = feed as VoteFeed
                voteFeed.options = voteResult.getOptions()
                voteFeed.people = voteResult.getPeople()
                voteFeed.canvote = false
                notifyItemChanged(it, voteType)
                return
            }
        }
    }

    /**
     * Passes the list and the success and more flags to the base class updateData.
     */
    fun refreshFeeds(feeds: List<BaseFeed>, success: Boolean, more: Boolean) {
        updateData(feeds, success, more)
    }

    /**
     * Only feeds still in newFeedsTemp after removeDuplicates are appended. For example, with 10
     * current feeds and 3 left to add, notifyItemRangeInserted(10, 3) announces rows 10 to 12.
     */
    override fun appendData(newFeeds: List<BaseFeed>?) {
        if (newFeeds.isNullOrEmpty().not()) {
            val curFeeds: ArrayList<BaseFeed> = ArrayList(feeds)
            val newFeedsTemp = ArrayList(newFeeds!!)
            FeedBeanHelper.removeDuplicates(curFeeds, newFeedsTemp)
            val size = curFeeds.size
            val appendSize = newFeedsTemp.size
            if (appendSize > 0) {
                curFeeds.addAll(newFeedsTemp)
                this.feeds = curFeeds
                notifyItemRangeInserted(size, appendSize)
            }
        }
        // Runs on every call, even when nothing was appended, so WatchesPagerManager always
        // receives the current list under this tag.
        WatchesPagerManager.getInstance().putFeeds(tag, feeds)
    }

    /**
     * A null list leaves the current feeds untouched; otherwise the whole list is redrawn.
     */
    override fun refreshData(newFeeds: List<BaseFeed>?) {
        if (newFeeds != null) {
            feeds = newFeeds
            notifyDataSetChanged()
        }
    }

    /**
     * Matches with ==, so the feed's equals decides which rows go. Each match is announced at its
     * index and left out of the new list.
     */
    override fun removeItem(deleteItem: Any?) {
        super.removeItem(deleteItem)
        val newFeeds = mutableListOf<BaseFeed>()
        for ((index, baseFeed) in feeds.withIndex()) {
            if (baseFeed == deleteItem) {
                notifyItemRemoved(index)
            } else {
                newFeeds.add(baseFeed)
            }
        }
        feeds = newFeeds
    }

}
