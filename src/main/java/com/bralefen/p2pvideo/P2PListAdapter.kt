/*
 * Adapter that shows GetListBean.list as two row types: type 0 rows are FeedItemView cards that
 * open P2PInfoActivity on click, and every other type is a FeedBannerView sized from the list
 * width. It keeps one listBean, which is replaced on refresh and extended on append with items
 * whose uid is new. While binding it records the highest position shown, and that number is sent
 * as an impression event on the next refresh or through flushImpressions, then reset.
 */
package com.bralefen.p2pvideo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bralefen.location.Location
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.p2pvideo.bean.BeanList
import com.bralefen.p2pvideo.bean.GetListBean
import com.bralefen.p2pvideo.view.FeedBannerView
import com.bralefen.p2pvideo.view.FeedItemView
import com.bralefen.statistics.EventAgentWrapper
import com.prinono.zego.uitl.PlayViewUtil

class P2PListAdapter(
        listener: AdapterLoadingView.Listener?,
        var activity: Activity,
        var recyclerView: RecyclerView
) : RecyclerListViewWrapper.RefreshAdapter<GetListBean, GetListBean>(listener,activity) {

    interface ClickCallBack {
        fun onClick(feedItemView: BeanList)
    }

    var listBean: GetListBean? = null
    /**
     * -1 means nothing has been bound since the last report.
     */
    private var maxPosition : Int = -1

    /**
     * getItemOffsets uses only outerSpacing: 16dp left, top and right, and none below, so each
     * item is spaced from the one above it.
     */
    class GridNewItermDecoration(private val adapter: P2PListAdapter) : RecyclerView.ItemDecoration() {

        private var decorationFlag = 0
        private var bitmap: Bitmap? = null
        var outerSpacing = 4
        var innerSpacing = 12
        /**
         * The defaults of 4 and 12 are replaced by dp-converted pixel values at construction.
         */
        init {
            outerSpacing = PlayViewUtil.dp2px(16f);
            innerSpacing = PlayViewUtil.dp2px(6f);
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(outerSpacing,outerSpacing,outerSpacing,0);
        }
    }

    override fun refreshData(listBean: GetListBean?) {
        // Reported before the list is replaced, so the count belongs to the list the user was
        // scrolling.
        reportImpressions()
        this.listBean = listBean
        notifyDataSetChanged()
    }

    override fun appendData(listBean: GetListBean?) {
        // only items whose uid is not listed yet are appended
        if (this.listBean?.list != null && listBean?.list != null) {
            this.listBean?.list?.addAll(this.filterNewItems(listBean?.list as List<BeanList>))
        }
    }

    /**
     * Each incoming item is checked only against the current list, not against the other incoming
     * items. For example, current uids [1,2] and incoming [2,3,3] give [3,3].
     */
    private fun filterNewItems(list: List<BeanList>): List<BeanList> {
        val newItems = ArrayList<BeanList>()
        val oldList = listBean?.list ?: ArrayList()
        for (newItem in list) {
            var repeat = false
            for (oldItem in oldList) {
                if (newItem.uid == oldItem.uid) {
                    repeat = true
                    break
                }
            }
            if (!repeat) {
                newItems.add(newItem)
            }
        }
        return newItems
    }

    override fun getDataCount(): Int {
        if (listBean?.list != null) {
            return listBean?.list?.size!!
        }
        return 0
    }

    override fun getDataViewType(position: Int): Int {
        var beanList = listBean?.list?.get(position)
        // BeanListType is asserted non-null; 0 selects the card row and any other value selects
        // the banner row.
        return beanList?.BeanListType!!
    }

    override fun onCreateDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        var holder : FeedViewHolder
        if (viewType == 0) {
            var feedItemView = FeedItemView(mContext)
            holder = FeedViewHolder(feedItemView)
        }else {
            var feedBannerView = FeedBannerView(mContext)
            var layoutManager = recyclerView.layoutManager
            // The 16dp taken from each side matches the decoration's left and right offsets. For
            // example, a 1000px layout manager at 3x density gives 1000 - 96 = 904px wide and 904
            // * 0.37662336 = 340px high.
            var width = layoutManager!!.width - 2 * PlayViewUtil.dp2px(16f)
            var layoutParams = feedBannerView.layoutParams
            if (layoutParams == null) {
                layoutParams = RelativeLayout.LayoutParams(width, (width * 0.37662336f).toInt())
            }else {
                layoutParams.height = (width * 0.37662336f).toInt()
                layoutParams.width = width
            }
            feedBannerView.layoutParams = layoutParams
            holder = FeedViewHolder(feedBannerView)
        }
        return holder
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        // Only increases, so scrolling back up does not lower the reported depth.
        if (position > maxPosition) {
            maxPosition = position
        }
        if (getDataViewType(position) == 0) {
            var feedItemView = holder?.itemView as FeedItemView
            feedItemView.bindData(listBean?.list?.get(position))
            // A new callback is set on every bind, so a click uses the position and uid of the
            // current binding; it logs the click, then opens the detail screen.
            feedItemView.setClickCallBack(object : ClickCallBack {
                override fun onClick(feedItemView: BeanList) {
                    EventAgentWrapper.click_cover_homepage_1v1(activity, feedItemView?.cover, feedItemView?.uid.toString(), position.toString());
                    P2PInfoActivity.start(activity, feedItemView?.uid.toString())
                }
            })
        }else {
            var feedBannerView = holder?.itemView as FeedBannerView
            var banners = listBean?.list?.get(position)?.banners
            feedBannerView.setBanners(banners)
        }
    }

    private fun reportImpressions() {
        // A depth of 0 or -1 is not reported, but the depth is always reset to -1 afterwards.
        if (maxPosition > 0) {
            EventAgentWrapper.click_impression_homepage_1v1(mContext, Location.getLoc(), maxPosition.toString());
        }
        maxPosition = -1
    }

    fun flushImpressions() {
        reportImpressions()
    }

}
