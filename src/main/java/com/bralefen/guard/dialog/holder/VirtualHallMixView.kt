/*
 * A full-screen layout that hosts a pager the user cannot swipe, building one page per tab item.
 * Web tabs become a VirtualH5View that loads the tab URL with the occupier, author, live and user
 * ids appended. Image tabs become a VirtualHallView bound to the live flag, occupier and goods,
 * and any other or missing tab becomes an empty View. Callers set the listeners and scroll flag
 * first, then call bindData, because each page reads these fields only when it is created. Created
 * pages are kept by position so that selectTab, refreshPage and setH5ResultDispatcher can reach
 * them.
 */
package com.bralefen.guard.dialog.holder

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import com.bralefen.R
import com.bralefen.guard.dialog.bean.TabItem
import com.bralefen.live.audience.view.NoScrollViewPager
import com.bralefen.resources.utils.Resource
import com.bralefen.staggeredfeed.sub.h5.H5RouteListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils
import org.json.JSONObject

@SuppressLint("ViewConstructor")
class VirtualHallMixView: ConstraintLayout {
    private var tabs: List<TabItem>? = null
    var routeListener: H5RouteListener? = null
        private set
    var guardListener: VirtualGuardListener? = null
        private set
    private var live: Boolean = false
    /**
     * Read only when an image page is instantiated, so changing it later does not affect pages
     * that already exist.
     */
    var scrollEnabled: Boolean = false
    private var authorId: String? = null
    private var liveId: String? = null
    private var occupierId: String? = null
    private var goods: List<String>? = null
    @Suppress("JoinDeclarationAndAssignment")
    private val viewPager: NoScrollViewPager
    /**
     * Holds only pages that are currently instantiated; a position with no entry means that page
     * is not built right now.
     */
    private val pageViews: MutableMap<Int, View> = mutableMapOf()
    private val adapter = object : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The position is always below getCount, which is the size of tabs.
            val data = tabs?.get(position)
            val page: View = if (data != null) {
                when (data.tabType) {
                    "h5" -> VirtualH5View(context).apply {
                        setPadding(0, Resource.dpToPx(40), 0, 0)
                        data.url?.let {
                            val params = mutableMapOf<String, String>().apply {
                                this@VirtualHallMixView.occupierId?.let{ put("occupierId", it) }
                                this@VirtualHallMixView.authorId?.let{ put("authorId", it) }
                                this@VirtualHallMixView.liveId?.let{ put("liveId", it) }
                                put("userId", UserUtilsLite.getUserId())
                            }
                            val url = JumpUtils.H5Inner.appendParams(it, params)
                            setH5RouteListener(this@VirtualHallMixView.routeListener)
                            loadUrl(url!!)
                        }
                    }
                    "image" -> VirtualHallView(context).apply {
                        setGuardInsideListener(this@VirtualHallMixView.guardListener)
                        setRouteInsideListener(this@VirtualHallMixView.routeListener)
                        enableScroll(this@VirtualHallMixView.scrollEnabled)
                        bindData(this@VirtualHallMixView.live, data, this@VirtualHallMixView.occupierId, this@VirtualHallMixView.goods)
                    }
                    else -> View(context)
                }
            } else {
                View(context)
            }
            // Recorded before the page is returned so that refreshPage and setH5ResultDispatcher
            // can find it by the same index.
            pageViews[position] = page
            container.addView(page)
            return page
        }

        override fun getCount() = tabs?.size ?: 0

        override fun isViewFromObject(view: View, obj: Any) = view == obj

        // The PagerAdapter default reports every page as unchanged, so notifyDataSetChanged would
        // not rebuild pages. This is why bindData swaps the adapter out and back in instead.
        override fun getItemPosition(`object`: Any) = super.getItemPosition(`object`)

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val data = tabs?.get(position)
            // The tab type is looked up from the current tabs by position, and only image pages
            // get onDestroy.
            if (data?.tabType == "image") {
                (`object` as VirtualHallView).onDestroy()
            }
            container.removeView(`object` as View)
            // The identity check keeps a newer page registered at the same position from being
            // removed.
            if (pageViews[position] === `object`) {
                pageViews.remove(position)
            }
        }
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_virtual_hall_mix,this, true)
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        viewPager = findViewById(R.id.view_pager)
        viewPager.setScrollable(false)
        // Keeps up to three pages on each side of the current one alive, so loaded H5 pages keep
        // their state and stay in pageViews.
        viewPager.offscreenPageLimit = 3
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_virtual_hall_mix,this, true)
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        viewPager = findViewById(R.id.view_pager)
        viewPager.setScrollable(false)
        viewPager.offscreenPageLimit = 3
    }

    /**
     * The result is silently dropped if the page at index is not instantiated or is not an H5
     * page.
     */
    fun setH5ResultDispatcher(index: Int, result: JSONObject?) {
        pageViews[index]?.let {
            if(it is VirtualH5View) {
                it.responseH5(result)
            }
        }
    }

    fun selectTab(index: Int, smooth: Boolean) {
        // With no tabs the limit is 0, so every index is ignored. With 3 tabs, index 3 is ignored
        // and index 2 is selected.
        if (index < tabs?.size ?:0) {
            viewPager.setCurrentItem(index, smooth)
        }
    }

    fun getGoods() = goods

    /**
     * If giftTabs or its menu is null, the previous tabs and pages stay as they are, but the
     * stored ids, flag and goods still change.
     */
    fun bindData(live: Boolean, giftTabs: TabItem?, occupierId: String?, authorId: String?, liveId: String?, goods: List<String>?) {
        this.live = live
        this.authorId = authorId
        this.liveId = liveId
        // The occupier is always the current user; the passed-in id is not used
        this.occupierId = UserUtilsLite.getUserId()
        this.goods = goods
        if (giftTabs != null) {
            val temp = giftTabs.menu
            if (temp != null) {
                // Clearing the adapter first tears down the old pages, so the reattached adapter
                // rebuilds every page from the new tabs and fields.
                viewPager.adapter = null
                this.tabs = temp
                viewPager.adapter = adapter
            }
        }
    }

    fun setRouteInsideListener(routeListener: H5RouteListener?) {
        this.routeListener = routeListener
    }

    fun setGuardInsideListener(guardListener: VirtualGuardListener?) {
        this.guardListener = guardListener
    }

    /**
     * Only instantiated H5 pages reload; other pages and missing indexes are ignored.
     */
    fun refreshPage(index: Int) {
        pageViews[index]?.let {
            if(it is VirtualH5View) {
                it.reload()
            }
        }
    }
}
