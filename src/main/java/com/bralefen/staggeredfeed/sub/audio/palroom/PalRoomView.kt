/*
 * A card view that shows a feed's items as swipeable pages under a title, a background image, a
 * three-button tab bar and a "more" button. bindFeed takes the title, pads short lists, restores
 * the saved page and builds the pages. Each page holds up to two items, laid out in a grid with
 * rowCount columns. The tab bar and the ViewPager keep each other in step through pageIndex, which
 * is also written back to the feed so a later bind can restore the page. The height is fixed from
 * the screen width, and a visible page reports exposure for its items.
 */
package com.bralefen.staggeredfeed.sub.audio.palroom

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.engine.glide.GlideImageLoader
import com.bralefen.bean.exposure
import com.bralefen.bean.feed.PalRoomInfoBean
import com.bralefen.bean.feed.PalRoomItemLiveFeed
import com.bralefen.bean.feed.PalRoomListLiveFeed
import com.bralefen.feeds.R
import com.bralefen.feeds.common.CommonViewPagerAdapter
import com.bralefen.feeds.common.GridSpaceItemDecoration
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.jump.JumpActivityUtils
import com.bralefen.staggeredfeed.sub.audio.LiveFeedViewHolder
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PalRoomView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Both side margins combined, 10dp on each side.
     */
    private val outerPadding = 2 * DisplayUtils.dp2px(10f)
    private val topSpacing = DisplayUtils.dp2px(26f)
    private val headerHeight = DisplayUtils.dp2px(23f)
    private val bottomSpacing = DisplayUtils.dp2px(12f)
    private val spacing = DisplayUtils.dp2px(9f)
    /**
     * Used both as the number of items per page and as the number of grid columns.
     */
    private val rowCount = 2
    /**
     * Mirrors the feed's lastPagePositionInFeedList; the tab and page listeners use it to skip
     * updates that are already applied.
     */
    private var pageIndex = 0
    /**
     * Example, if dp2px gives 3px per dp on a 1080px screen: (1080 - 60 - 27) / 2 = 496 by integer
     * division. viewHeight is then 450 + 36 + 78 + 69 = 633.
     */
    private var itemWidth = (DisplayUtils.getScreenWidth() - outerPadding - spacing) / rowCount
    // item height is its width / 1.1, plus the header and spacings
    private var viewHeight = (itemWidth / 1.10).toInt() + bottomSpacing + topSpacing + headerHeight

    private val inflater = LayoutInflater.from(context)
    private var adapter: CommonViewPagerAdapter? = null
    private var data: PalRoomListLiveFeed? = null
    private var rankName = ""
    private var listener: LiveFeedViewHolder.Listener? = null
    private val checkedListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        onRadioChecked(group, checkedId)
    }
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        // Positions above 2 have no tab, so they leave the tabs and the stored index unchanged.
        override fun onPageSelected(position: Int) {
            val currentPage = currentPage()
            if (currentPage == position) return
            val checkedId = when (position) {
                0 -> R.id.Q0
                1 -> R.id.R0
                2 -> R.id.S0
                else -> -1
            }
            if (checkedId == -1) return
            // The index is stored before check(), so onRadioChecked returns early.
            setCurrentPage(position)
            tabs()?.check(checkedId)
            // Re-running exposure reporting for the new page only takes effect if the view was
            // already marked shown.
            setPageShown(isPageShown())
        }
    }

    private var bgImage: ImageView? = null
    private var moreButton: TextView? = null
    private var titleView: TextView? = null
    private var viewPager: ViewPager? = null
    private var tabGroup: RadioGroup? = null
    /**
     * firstSource and secondSource are copied into every grid adapter when a page is built, and
     * they are also sent with the "more" navigation.
     */
    private var firstSource: String? = null
    private var secondSource: String? = null

    init {
        val view = inflate(context, R.layout.pal_room_view, null)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        addView(view, -1, -2)

        bgImage = findViewById(R.id.v1)
        moreButton = findViewById(R.id.J2)
        titleView = findViewById(R.id.K2)
        viewPager = findViewById(R.id.k3)
        (findViewById<View>(R.id.e3)).setVisibility(VISIBLE)
        tabGroup = findViewById(R.id.c1)
        tabGroup?.setVisibility(VISIBLE)
        tabGroup?.setOnCheckedChangeListener(checkedListener)
        viewPager?.addOnPageChangeListener(pageChangeListener)
        moreButton?.setOnClickListener(this)
    }

    private fun updateTabChecked() {
        // A saved position outside 0..2 gives -1, which clears the tab selection. The resulting
        // onRadioChecked call then keeps pageIndex unchanged.
        val checkedId = when (data?.lastPagePositionInFeedList) {
            0 -> R.id.Q0
            1 -> R.id.R0
            2 -> R.id.S0
            else -> -1
        }
        tabGroup?.check(checkedId)
    }

    private fun onRadioChecked(group: RadioGroup, checkedId: Int) {
        val index = when (checkedId) {
            R.id.Q0 -> 0
            R.id.R0 -> 1
            R.id.S0 -> 2
            else -> pageIndex
        }
        // Returns early when the change came from onPageSelected, which stores the index first, so
        // the two listeners don't call each other in a loop.
        if (pageIndex == index) return
        setCurrentPage(index)
        viewPager?.currentItem = index
        setPageShown(isPageShown())
    }

    private fun updateViewHeight() {
        // Applies the recomputed height to the layout params, then rebuilds every page so the
        // grids use the new itemWidth. It stops after the resize if there is no feed yet.
        val viewHeight = viewHeight
        val layoutParams = layoutParams
        if (layoutParams != null) {
            layoutParams.height = viewHeight
            setLayoutParams(layoutParams)
        }
        val data = data ?: return
        val list = data.feed_data?.chunked(rowCount) ?: return
        val rows = list.map { items -> createRow(items) }
        adapter?.updateViews(rows)
    }

    fun refreshHeight() {
        itemWidth = (DisplayUtils.getScreenWidth() - outerPadding - spacing) / rowCount
        viewHeight = (itemWidth / 1.10).toInt() + bottomSpacing + topSpacing + headerHeight
        // Posted so the rebuild runs after the current layout pass rather than during
        // onSizeChanged.
        post { updateViewHeight() }
    }

    // pads a short list with a placeholder item
    private fun appendEmptyFeedIfNeeded(bean: PalRoomListLiveFeed) {
        // Fewer than six items (three pages) gets one placeholder of type 20. This changes the
        // feed's own list and adds at most one placeholder to it.
        if (bean.feed_data.size < rowCount * 3 && bean.feed_data.none { it.palRoomItemtype == 20 }) {
            // bindFeed runs this before bindPages, so the placeholder becomes the last cell. With
            // five items it fills the second slot of the third page.
            bean.feed_data.add(PalRoomItemLiveFeed().apply {
                setPalRoomItemtype(20)
            })
        }
    }

    fun bindPalRoomTitle(attr: PalRoomInfoBean) {
        // secondSource must be set before bindPages, because each page's adapter copies it when
        // the page is created.
        secondSource = (attr.title)
        titleView?.text = attr.title
        attr.bg?.let {
            GlideImageLoader.getInstance()
                .load(
                    it,
                    bgImage!!,
                    com.qihoo.qchatkit.R.drawable.transparentdrawable1,
                    com.qihoo.qchatkit.R.drawable.transparentdrawable1,
                )
        }
    }

    /**
     * Order matters: the title and sources come first, then padding, then the tab check, and the
     * pages are built last from the padded list.
     */
    fun bindFeed(feed: PalRoomListLiveFeed, listener: LiveFeedViewHolder.Listener?) {
        this.listener = listener
        data = feed
        this.rankName = feed.attr.rank_name ?: ""
        bindPalRoomTitle(feed.attr)
        appendEmptyFeedIfNeeded(feed)
        updateTabChecked()
        bindPages(feed.feed_data)
    }

    fun setFirstSource(source: String?) {
        this.firstSource = source
    }

    override fun onClick(v: View?) {
        when (v) {
            moreButton -> {
                if (!UserUtilsLite.isLogin()) {
                    // A context that is not an Activity makes the click do nothing.
                    val activity = this.context as? Activity ?: return
                    JumpActivityUtils.jumpToLogin(activity)
                    return
                }
                FinderEventsManager.reportEvent("friends_more")
                ARouter.getInstance()
                    .build("/activity/makefriendsroom")
                    .withString("rank_name", rankName)
                    .withInt("from_feed", 10)
                    .withString("first_source", firstSource)
                    .withString("second_source", "更多-${secondSource}")
                    .navigation()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's height constraint and always measures to the computed viewHeight.
        val heightSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only a change after a real first size triggers a refresh, such as a rotation; the first
        // layout from zero does not.
        if (oldw > 0 && oldh > 0) {
            if (w != oldw || h != oldh) {
                refreshHeight()
            }
        }
    }

    fun bindPages(feedData: MutableList<PalRoomItemLiveFeed>) {
        val list = feedData.chunked(rowCount)
        val rows = list.map { items -> createRow(items) }
        // Replaces the adapter each time, so any earlier pages are discarded. The saved position
        // is then applied to the new adapter.
        adapter = CommonViewPagerAdapter(rows)
        viewPager?.adapter = adapter
        viewPager?.currentItem = data?.lastPagePositionInFeedList ?: 0
    }

    private fun createRow(dataList: List<PalRoomItemLiveFeed>): View {
        val view = inflater.inflate(R.layout.pal_room_page, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.U0)
        recyclerView.isFocusableInTouchMode = false
        // rankName, itemWidth and both sources are captured now. A later setFirstSource reaches a
        // page only after it is rebuilt.
        val adapter = PalRoomGridAdapter(
            this.context,
            dataList,
            rankName,
            itemWidth,
            firstSource,
            secondSource
        )
        adapter.listener = listener
        recyclerView.layoutManager = GridLayoutManager(context, rowCount)
        recyclerView.adapter = adapter
        // The decoration adds the spacing between the two columns that itemWidth already
        // subtracts.
        recyclerView.addItemDecoration(GridSpaceItemDecoration(rowCount, 0, spacing))
        return view
    }

    fun setCurrentPage(index: Int) {
        pageIndex = index
        // Storing the index on the feed lets a rebound or recycled view reopen the same page.
        data?.lastPagePositionInFeedList = index
    }

    fun currentPage(): Int {
        return pageIndex
    }

    private var shown = false
    fun setPageShown(shown: Boolean) {
        this.shown = shown
        if (shown) {
            try {
                // The cast chain gives null when any step does not match, and then nothing is
                // reported.
                val page = pager()?.currentItem ?: 0
                val items = ((pageAdapter()?.getViews()?.get(page) as? RecyclerView)?.adapter as? PalRoomGridAdapter)?.items?.toList()
                // The item list is copied with toList before the coroutine starts, so the
                // background loop reads a separate snapshot. Errors are swallowed both here and
                // inside the loop.
                GlobalScope.launch {
                    try {
                        items?.let { data ->
                            for (feed in data) {
                                // An item is reported only when it has a non-empty relateid and
                                // its own isAllowReport check passes.
                                if (!feed.relateid.isNullOrEmpty()) {
                                    if (feed.isAllowReport()) {
                                        feed.reportExposure()
                                        feed.exposure()
                                    }
                                }
                            }
                        }
                    } catch (exception: Exception) {
                    }
                }
            } catch (exception: Exception) {
            }
        }
    }

    fun isPageShown(): Boolean {
        return shown
    }

    fun outerPadding(): Int {
        return outerPadding
    }

    fun pager(): ViewPager? {
        return viewPager
    }

    fun tabs(): RadioGroup? {
        return tabGroup
    }

    fun headerHeight(): Int {
        return headerHeight
    }

    fun itemSpacing(): Int {
        return spacing
    }


    fun pageAdapter(): CommonViewPagerAdapter? {
        return adapter
    }

    companion object
}
