/*
 * Flattens a nearby-live page into one mixed list of section titles and feed cards, and maps each
 * entry to a view type, holder and binding for a refreshable recycler list. refreshData rebuilds
 * the whole list and redraws everything, while appendData adds further live feeds at the end and
 * announces only the newly inserted range. Both replace the list instead of mutating it. Live and
 * voice-live cards share one grid holder, and the remaining titles use a plain inflated view.
 */
package com.bralefen.nearby.live

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.nearby.live.views.NearbyGridView
import com.bralefen.nearby.live.views.VoiceLiveTitleView

class NearbyLiveAdapter(val listener: NearbyLiveListener?, loadingListener: AdapterLoadingView.Listener?, context: Context?) : RecyclerListViewWrapper.RefreshAdapter<NearbyLivePageWrapper, List<NearbyLiveFeed>>(loadingListener, context) {

    /**
     * Holds titles and feeds in display order; the getters below build new filtered lists from it.
     */
    private var items: List<Any> = emptyList()

    override fun getDataCount(): Int {
        return items.size
    }

    fun getVoiceFeeds(): List<NearbyVoiceLiveFeed> {
        return items.filterIsInstance(NearbyVoiceLiveFeed::class.java)
    }

    fun getFeeds(): List<NearbyLiveFeed> {
        return items.filterIsInstance(NearbyLiveFeed::class.java)
    }

    override fun getDataViewType(position: Int): Int {
        val item = getItemListAt(position)?.get(position)
        // The voice feed type is tested before the plain live feed type, so an item matching both
        // gets the voice type; out-of-range positions yield null and fall to TYPE_OTHER.
        return when (item) {
            is VoiceLiveTitle -> TYPE_VOICE_LIVE_TITLE
            is NearbyVoiceLiveFeed -> TYPE_VOICE_LIVE_FEED
            is NearbyLiveTitle -> TYPE_LIVE_TITLE
            is NearbyLiveFeed -> TYPE_LIVE_FEED
            else -> TYPE_OTHER
        }
    }

    override fun onCreateDataViewHolder(group: ViewGroup?, type: Int): FeedViewHolder {
        when (type) {
            TYPE_VOICE_LIVE_TITLE -> {
                val titleView = LayoutInflater.from(context).inflate(R.layout.voice_live_title_view, group, false) as VoiceLiveTitleView
                return VoiceLiveTitleViewHolder(titleView)
            }
            // The listener must be null or implement NearbyGridLiveListener, otherwise this cast
            // throws.
            TYPE_LIVE_FEED, TYPE_VOICE_LIVE_FEED -> {
                // 直播卡片 和 电台卡片使用同一样式
                return NearbyGridLiveViewHolder(listener as NearbyGridLiveListener?, NearbyGridView(context))
            }
            else -> {
                // Serves both TYPE_LIVE_TITLE and TYPE_OTHER.
                val titleView = LayoutInflater.from(context).inflate(R.layout.nearby_live_title, group, false)
                return FeedViewHolder(titleView)
            }
        }
    }

    fun getItem(position: Int): Any? {
        return getItemListAt(position)?.get(position)
    }

    // Returns the item list only when the position lies inside it
    private fun getItemListAt(position: Int): List<Any>? {
        if (position in 0 until items.size) {
            return items
        }
        return null
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        if (null == holder) {
            return
        }
        when (getItemViewType(position)) {
            TYPE_VOICE_LIVE_TITLE -> {
                (holder as? VoiceLiveTitleViewHolder)?.apply {
                    val item = items[position] as? VoiceLiveTitle
                    if (this != null && item != null) {
                        bindTitle(item)
                    }

                }
            }
            TYPE_LIVE_FEED, TYPE_VOICE_LIVE_FEED -> {
                // 直播卡片 和 电台卡片使用同一样式
                (holder as? NearbyGridLiveViewHolder)?.apply {
                    val item = items[position]
                    if (item is NearbyVoiceLiveFeed) {
                        bind(item)
                    } else if (item is NearbyLiveFeed) {
                        bind(item)
                    }
                }
            }
            else -> {
                (holder.itemView as? TextView)?.apply {
                    val item = items[position] as? NearbyLiveTitle
                    if (this != null && item != null) {
                        text = item.title
                    }

                }
            }
        }
    }

    override fun refreshData(pagerWrapper: NearbyLivePageWrapper?) {
        val lists = arrayListOf<Any>()
        // A null wrapper, or one without nearby feeds, leaves the list empty, which clears the
        // screen.
        pagerWrapper?.takeIf { it.hasNearbyFeeds() }?.let { pager ->

            // 添加电台数据
            pager.voiceLiveWrapper?.takeIf { it.lives.isNotEmpty() }?.let { voiceNode ->
                voiceNode.title?.let { lists.add(it) }
                lists.addAll(voiceNode.lives)
            }

            // 添加直播数据
            pager.nearbyLiveWrapper?.takeIf { it.lives.isNotEmpty() }?.let { liveNode ->
                lists.add(liveNode.title)
                lists.addAll(liveNode.lives)
            }

        }
        items = lists
        notifyDataSetChanged()
    }

    override fun appendData(feeds: List<NearbyLiveFeed>?) {
        feeds?.let {
            // 计算添加起始点
            val position = items.size
            // 数据修改
            val lists = items + it
            // distinct keeps first occurrences by equals, so existing entries keep their positions
            // and repeated feeds are dropped. Example: 5 items plus 3 feeds, one equal to an
            // existing item, gives 7 items and an insert of 2 at position 5.
            items = lists.distinct()
            // 数据通知
            val count = items.size - position
            // Count is zero when feeds is empty or every feed was already present, so nothing is
            // announced.
            if (count > 0) {
                notifyItemRangeInserted(position, count)
            }
        }
    }


    companion object {
        /**
         * View type codes returned by getDataViewType; TYPE_OTHER covers anything unrecognized.
         */
        const val TYPE_VOICE_LIVE_TITLE = 1
        const val TYPE_VOICE_LIVE_FEED = 2
        const val TYPE_LIVE_TITLE = 3
        const val TYPE_LIVE_FEED = 4
        const val TYPE_OTHER = 100
    }


}
