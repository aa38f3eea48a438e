/*
 * Shows voice live feeds in a two-column grid and reports taps on them. onCreate builds the
 * adapter and loader, hands both to RecyclerListViewWrapper with a grid layout and spacing, and
 * listens for head refreshes to set the top bar title. onResume asks the wrapper to refresh
 * whenever the adapter holds no data. A tap goes to gridListener, which re-reads the tapped feed
 * and every listed feed from the loader by id, passes them to listener and logs a click event.
 */
package com.bralefen.nearby.live.voicelive

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.nearby.live.InjectHelper
import com.bralefen.nearby.live.R
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.views.TopBarView

/**
 * 语音直播页面
 */
class AllVoiceLiveActivity: BaseFragmentActivity() {
    companion object {
        const val SPAN_COUNT = 2

        fun launch(context: Context) {
            context.startActivity(Intent(context, AllVoiceLiveActivity::class.java))
        }
    }

    var topBarView: TopBarView? = null
    private var recyclerWrapper
            :RecyclerListViewWrapper<VoiceLiveFeedWithTitle, FeedListWrapper<VoiceLiveFeed>>? = null
    var feedAdapter: VoiceLiveFeedAdapter? = null
    var dataLoader: VoiceLiveFeedDataLoader? = null
    var listener: AllVoiceLiveActivityListener? = null
    val gridListener = object : AllVoiceLiveGridViewListener {
        // Acts only once onCreate has set both feedAdapter and dataLoader; before that a tap does
        // nothing.
        override fun onItemClick(v: View, i: Int) {
            if (feedAdapter != null && dataLoader != null) {
                val pickedFeed = feedAdapter!!.getFeed(i)
                val freshPickedFeed = dataLoader!!.getFeed(pickedFeed?.feedId)

                val feeds = feedAdapter!!.feeds
                // Each adapter feed is looked up by id in the loader, and those it returns null
                // for are dropped by filterNotNull, so the list passed on can be shorter than the
                // adapter's while i still counts adapter positions.
                val freshRecommendedFeeds: List<BaseFeed?> = feeds.map {
                    dataLoader!!.getFeed(it.feedId)
                }

                listener?.onFeedSelected(freshPickedFeed, freshRecommendedFeeds.filterNotNull().toMutableList(), i)
                val context = v!!.context
                val map: HashMap<String, String> = HashMap()
                map["location"] = i.toString()
                // The event records location as the tapped position, and Anchor_ID only when the
                // picked feed is a BaseFocusFeed whose author uid is non-null.
                val anchorId = (freshPickedFeed as? BaseFocusFeed)?.author?.uid
                if (null != anchorId) {
                    map["Anchor_ID"] = anchorId
                }
                EventAgentWrapper.onEvent(context, "click_voice_broadcast", map)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InjectHelper.injectAllVoiceLiveActivity(this)
        setContentView(R.layout.activity_all_voice_live)
        topBarView = findViewById(R.id.top_bar)
        recyclerWrapper = findViewById(R.id.recycler_wrapper)
        // -0x1 is the Int 0xFFFFFFFF, which is opaque white.
        recyclerWrapper!!.recyclerView.setBackgroundColor(-0x1)
        feedAdapter = VoiceLiveFeedAdapter(gridListener, recyclerWrapper!!, this)
        dataLoader = VoiceLiveFeedDataLoader()
        val gridLayoutManager = GridLayoutManager(this, SPAN_COUNT)
        // Feed cells take one of the two columns, and any other view type fills the whole row; the
        // lookup reads feedAdapter, which is set just above.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (feedAdapter!!.getItemViewType(position) != VoiceLiveFeedAdapter.TYPE_FEED) {
                    SPAN_COUNT
                } else 1
            }
        }

        val itemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View,
                                        parent: RecyclerView, state: RecyclerView.State) {
                val lp = view.layoutParams as? GridLayoutManager.LayoutParams
                if (null != lp) {
                    // span size is 1
                    if (lp.spanSize == 1) {
                        // The left column gets 1px right and bottom, the right column 1px left and
                        // bottom, giving a 2px gap between columns and 1px under each row;
                        // full-width items get no offset.
                        when (lp.spanIndex) {
                            0 -> outRect.set(0, 0, 1, 1)
                            1 -> outRect.set(1, 0, 0, 1)
                        }
                    }
                }
            }
        }

        recyclerWrapper?.setup(gridLayoutManager, feedAdapter!!, dataLoader!!, itemDecoration)
        recyclerWrapper?.setOnRefreshCallBack(object : RecyclerListViewWrapper.OnRefreshCallBack<VoiceLiveFeedWithTitle, FeedListWrapper<VoiceLiveFeed>> {
            override fun onFootRefreshCallback(feedList: FeedListWrapper<VoiceLiveFeed>?,
                                          success: Boolean, hasMore: Boolean) {

            }

            // Only the head refresh result is used, and a non-null title replaces the top bar
            // text.
            override fun onHeadRefreshCallback(titleData: VoiceLiveFeedWithTitle?,
                                     success: Boolean, hasMore: Boolean) {
                titleData?.let {
                    val title = it.title
                    title?.let { topBarView?.titleView?.setText(title) }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Reload while the list is still empty
        if (recyclerWrapper != null && recyclerWrapper!!.adapter.getDataCount() == 0) {
            recyclerWrapper!!.refresh()
        }
    }
}
