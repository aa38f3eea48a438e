/*
 * A card that shows a header (title, background image and a "more" link) above a ViewPager of grid
 * pages, with three radio tabs kept in step with the pager. Each page holds a three-column
 * RecyclerView with up to six feed items. bind() stores the feed and listener, fills the header,
 * may append one placeholder item, selects the last viewed tab and builds the pages. The page
 * index is copied into the feed's lastPagePositionInFeedList so a rebound card reopens on it. The
 * card's height is fixed from the item width, and setShown reports exposure for the current page
 * in the background.
 */
package com.bralefen.staggeredfeed.sub.audio.popularparty

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PopularPartyInfoBean
import com.bralefen.bean.feed.PopularPartyItemLiveFeed
import com.bralefen.bean.feed.PopularPartyListLiveFeed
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

class PopularPartyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Covers both sides, 10dp left plus 10dp right, and is subtracted once from the screen width.
     */
    val horizontalPadding: Int by lazy {
        DisplayUtils.dip2px(10f) * 2
    }

    private val headerHeight: Int = DisplayUtils.dip2px(26f)

    val bottomBarHeight: Int by lazy {
        DisplayUtils.dip2px(23f)
    }

    private val spacing: Int = DisplayUtils.dip2px(12f)

    /**
     * Being lazy, this is first read while itemWidth is initialised below.
     */
    val dividerSpace: Int by lazy {
        computeDividerSpace()
    }

    /**
     * Screen width minus padding and two column gaps, split over three columns with integer
     * division. At density 3 on a 1080px screen: (1080 - 60 - 48) / 3 = 324.
     */
    private var itemWidth = (DisplayUtils.getScreenWidth() - horizontalPadding - dividerSpace * 2) / 3

    /**
     * Two item rows, one row gap, then spacing, header and bottom bar. Continuing the example: 648
     * + 24 + 36 + 78 + 69 = 855px.
     */
    private var contentHeight = itemWidth * 2 + dividerSpace + spacing + headerHeight + bottomBarHeight

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private var title: String? = null

    private var headerTitle: String = ""

    private var rankName: String = ""

    private var firstSource: String? = null

    private var liveFeed: PopularPartyListLiveFeed? = null

    private var listener: LiveFeedViewHolder.Listener? = null

    // 当前页（0-2）
    var currentPage = 0
        set(value) {
            field = value
            // Storing the page in the bound feed lets bindPages and syncRadioGroup restore it when
            // the view is reused. Before any feed is bound, nothing is stored.
            liveFeed?.lastPagePositionInFeedList = value
        }

    // View has a hidden isVisibleToUser(); the getter takes another JVM name so it does not override it.
    @get:JvmName("isCardVisibleToUser")
    var isVisibleToUser = false
        private set

    fun setFirstSource(r: String?) {
        firstSource = r
    }

    /**
     * Splits the data into chunks of MAX_COUNT, one page each. For example, 11 items give pages of
     * 6 and 5. Null data leaves a null adapter, which empties the pager.
     */
    fun bindPages(feedData:List<BaseFeed>?){
        val pages = feedData?.chunked(Companion.MAX_COUNT)?.map {
            createGridPage(it)
        }
        pageAdapter = pages?.let { CommonViewPagerAdapter(it) }
        pager?.adapter =pageAdapter
        // 回显最后一次滑动的位
        pager?.currentItem = this.liveFeed?.lastPagePositionInFeedList ?: 0
    }
    /**
     * 重新计算布局
     */
    fun recalculateLayout(){
        val newPadding = horizontalPadding
        itemWidth = (DisplayUtils.getScreenWidth() - newPadding - dividerSpace * 2) / 3
        val newBottomBar = bottomBarHeight
        contentHeight = itemWidth * 2 + dividerSpace + spacing + headerHeight + newBottomBar
        post {
            populatePages(this)
        }
    }
    /**
     * The background is loaded only when bg is non-null. The !! throws if the layout has no v1
     * view.
     */
    fun bindHeader(attr: PopularPartyInfoBean) {
        titleView?.text = attr.title
        title = attr.title
        attr.bg?.let { url ->
            GlideImageLoader.getInstance().load(
                url = url,
                view = backgroundImage!!,
                placeholder = com.qihoo.qchatkit.R.drawable.transparentdrawable1,
                error = com.qihoo.qchatkit.R.drawable.transparentdrawable1
            )
        }
    }
    /**
     * Order matters here. The listener, rankName and headerTitle must be set before bindPages,
     * because createGridPage passes them to every grid adapter. The placeholder is added first so
     * it ends up on the last page.
     */
    fun bind(subLiveFeed: PopularPartyListLiveFeed,listener: LiveFeedViewHolder.Listener?) {
        this.listener = listener
        this.liveFeed = subLiveFeed
        headerTitle = subLiveFeed.attr.title ?: ""
        rankName = subLiveFeed.attr.rank_name ?: ""
        bindHeader(subLiveFeed.attr)
        addPlaceholderItem(subLiveFeed)
        syncRadioGroup()
        bindPages(subLiveFeed.feed_data)
    }
    private fun syncRadioGroup(){
        // With no feed bound, or an index outside 0–2, the id is -1, and RadioGroup.check(-1)
        // clears the selection.
        val index = this.liveFeed?.lastPagePositionInFeedList ?: -1
        val checkId = when (index) {
            0 -> R.id.Q0
            1 -> R.id.R0
            2 -> R.id.S0
            else -> -1
        }
        tabGroup?.check(checkId)
    }
    private fun addPlaceholderItem(subLiveFeed: PopularPartyListLiveFeed) {
        val feeds = subLiveFeed.feed_data ?: return
        // 18 is three full pages. When there is room and none is present yet, one item of type 20
        // is appended to the feed's own list. For example, 10 feeds become 11, split into pages of 6 and 5.
        if (feeds.size < 18 && feeds.none { (it as? PopularPartyItemLiveFeed)?.popularPartyItemtype == 20 }) {
            PopularPartyItemLiveFeed().also {
                it.popularPartyItemtype = 20
                feeds.add(it)
            }
        }
    }
    var pageAdapter: CommonViewPagerAdapter? = null
        private set
    var pager:ViewPager? = null
        private set
    /**
     * 每页使用独立的 RecyclerView
     */
    private fun createGridPage(dataList: List<BaseFeed>): View {
        val pageView = inflater.inflate(R.layout.popular_party_page, null)
        val recyclerView: RecyclerView = pageView.findViewById(R.id.T0)
        // 防止系统自动获取焦点
        recyclerView.setFocusableInTouchMode(false)
        val pageAdapter = PopularPartyGridAdapter(context, dataList, itemWidth, rankName, firstSource, headerTitle)
        pageAdapter.setListener(listener)
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.adapter = pageAdapter
        // 为每页单独添加 Divider
        recyclerView.addItemDecoration(GridSpaceItemDecoration(3, dividerSpace, dividerSpace))
        return pageView
    }

    var tabGroup: RadioGroup? = null
        private set

    /**
     * Maps the tab id to a page; an unknown id keeps the current page. The equality check stops
     * the loop with onPageSelected, which calls check() in turn. Exposure is then reported for the
     * newly shown page if the card is visible.
     */
    private val checkedListener: RadioGroup.OnCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { group, checkedId ->
             val newPage = when (checkedId) {
                R.id.Q0 -> 0
                R.id.R0 -> 1
                R.id.S0 -> 2
                else -> currentPage
            }
            if (currentPage == newPage) return@OnCheckedChangeListener
             currentPage = newPage
             pager?.setCurrentItem(newPage)
             setShown(isVisibleToUser)
        }

    private val pageListener by lazy{
        object :ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
            override fun onPageSelected(position: Int) {
                if (currentPage == position) return
                val checkId = when (position) {
                    0 -> R.id.Q0
                    1 -> R.id.R0
                    2 -> R.id.S0
                    else -> -1
                }
                // Positions past the third page leave both the tabs and currentPage unchanged.
                if (checkId == -1) return
                // currentPage is set before check(), so the checked listener returns early.
                currentPage = position
                tabGroup?.check(checkId)
                setShown(this@PopularPartyView.isVisibleToUser)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
    }
    private var container: ConstraintLayout? = null

    private var backgroundImage: ImageView? = null

    private var titleView: TextView? = null

    private var moreView: TextView? = null

    /**
     * Inflates the card layout into this view at full width and wrap height, then looks up the
     * child views. The two listeners are registered last, once pager and tabGroup exist.
     */
    init {
        addView(
            View.inflate(context, R.layout.popular_party_view, null),
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        container = findViewById<ConstraintLayout>(R.id.h)
        backgroundImage = findViewById(R.id.v1)
        titleView = findViewById(R.id.K2)
        moreView = findViewById(R.id.J2)
        pager = findViewById(R.id.j3)
        tabGroup = findViewById(R.id.c1)
        tabGroup?.visibility = View.VISIBLE
        findViewById<View>(R.id.e3).visibility = View.VISIBLE
        tabGroup?.setOnCheckedChangeListener(checkedListener)
        pager?.addOnPageChangeListener(pageListener)
        moreView?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == moreView) {
            // When the user is not logged in, the login screen opens only if the context is an
            // Activity; otherwise the click does nothing.
            if (!UserUtilsLite.isLogin()){
                val activity = (context as? Activity?) ?: return
                JumpActivityUtils.jumpToLogin(activity)

            } else {
                FinderEventsManager.reportPartyEvent("popularity_more")
                // The rank name and first source go as extras, so the opened screen shows the same
                // ranking.
                ARouter.getInstance().build("/activity/partyroom").withString("key_rank_name", rankName).withString("first_source", firstSource).withString("second_source","更多").navigation()
            }

        }
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is always exactly contentHeight, whatever height the parent offers; only the
        // width spec is passed through.
        val newHeightSpec = View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, newHeightSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Skips the first size assignment, when the old size is 0, so the initial layout does not
        // rebuild the pages.
        if (oldw > 0 && oldh > 0 && (w != oldw || h != oldh)) {
            recalculateLayout()
        }
    }

    /**
     * 曝光上报
     */
    fun setShown(isShown: Boolean) {
        // Only the flag is recorded when the card is hidden; reporting happens only when it is
        // shown.
        this.isVisibleToUser = isShown
        if (isShown) {
            try {
                val currentItem = pager?.currentItem ?: 0
                val list = pageAdapter?.views
                // An index outside the page list throws here and is swallowed by the outer catch.
                // A page view that is not a RecyclerView with a PopularPartyGridAdapter gives null
                // feeds, and nothing is reported.
                val child = list?.get(currentItem)
                val adapter = (child as? RecyclerView)?.adapter as? PopularPartyGridAdapter
                val feeds = adapter?.getFeeds()?.filterIsInstance<LiveFeed>()
                // Reports run on a GlobalScope coroutine. Each LiveFeed with a non-empty relateid
                // that allows reporting is reported twice: once by reportExposure and once by
                // exposure().
                GlobalScope.launch {
                    try {
                        feeds?.onEachIndexed { index, feed ->
                            if (!TextUtils.isEmpty(feed.relateid) && feed.isAllowReport()) {
                                feed.reportExposure()
                                feed.exposure()
                            }
                        }
                    } catch (ex: Exception) {

                    }
                }
            } catch (ex: Exception) {

            }

        }
    }

    companion object {

        /**
         * Six items per page fill the two rows of three columns.
         */
        private const val MAX_COUNT = 6

        private fun computeDividerSpace(): Int = DisplayUtils.dip2px(8f)

        /**
         * Writes the recomputed height into the layout params, then rebuilds every page with the
         * new item width. If there is no data, it stops after the height update.
         */
        private fun populatePages(view: PopularPartyView) {
            // 取最新高度
            val lp = view.layoutParams
            if (lp != null) {
                lp.height = view.contentHeight
                view.layoutParams = lp
            }
            val dataList =  view.liveFeed?.feed_data ?: return
            val pages = dataList.chunked(MAX_COUNT).map { pageList -> view.createGridPage(pageList) }
            view.pageAdapter?.updateViews(pages)
        }
    }
}
