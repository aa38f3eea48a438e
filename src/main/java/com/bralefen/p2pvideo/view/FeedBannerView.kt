/*
 * A banner carousel that wraps a ViewPager and a BannerIndicator and makes a finite list look
 * endless. It starts at a large page index and maps each page to a banner with modulo. A Runnable
 * advances one page per tick and posts itself again while delayMillis is positive. stopLoop,
 * called on detach, breaks that chain. Page changes update the indicator and currentPosition, and
 * they notify the listener only while the pager sits at the left edge of the screen.
 */
package com.bralefen.p2pvideo.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.facebook.drawee.drawable.ScalingUtils
import com.bralefen.R
import com.bralefen.main.explore.activity.BannerIndicator
import com.bralefen.p2pvideo.bean.Banner

class FeedBannerView: RelativeLayout {
    var viewPager: ViewPager? = null
    var indicator: BannerIndicator? = null
    var adapter: P2PBannerAdapter? = null
    /**
     * The setter also passes the listener to the adapter, so both receive the same callbacks.
     */
    var listener: Listener? = null
        set(value) {
            field = value

            adapter?.setListener(value)
        }

    var scaleType: ScalingUtils.ScaleType

    /**
     * Interval between automatic scrolls, in milliseconds.
     */
    private val loopDelay = 5 * 1000

    var bannerCount = 0
    var currentPosition: Int = 0

    /**
     * Moves one page, then schedules itself again; a non-positive delayMillis, set by stopLoop,
     * ends the chain.
     */
    private val loopRunnable = object : Runnable {
        override fun run() {
            scrollToNext()

            if (null != handler && delayMillis > 0) {
                handler.postDelayed(this, delayMillis.toLong())
            }
        }
    }

    var delayMillis: Int = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.p2p_view_banner, this, true)
        initView()

        scaleType = ScalingUtils.ScaleType.CENTER_CROP
    }

    private fun initView() {
        viewPager = findViewById(R.id.vp_banner)
        adapter = P2PBannerAdapter(context)
        viewPager?.adapter = adapter

        indicator = findViewById(R.id.banner_indicator)

        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Page indexes run into the hundreds, so modulo maps them back to a banner: with 3
                // banners, page 601 is banner 1.
                val pos = position % indicator!!.getCount()
                val xy = IntArray(2)

                viewPager?.getLocationOnScreen(xy)

                if (null != listener) {
                    // only report the selection while the pager sits at the left edge of the screen
                    if(xy[0] == 0) {
                        val banner = adapter?.getBanner(pos)
                        listener?.onBannerSelected(banner!!, pos)
                    }
                }

                indicator?.setPosition(pos)
                currentPosition = position
            }
        })
    }

    fun setBanners(banners: List<Banner>?) {
        updateBanners(banners, true)
    }

    fun updateBanners(banners: List<Banner>?, auto: Boolean) {
        if (banners == null || banners.isEmpty()) {
            return
        }

        adapter?.setBanners(banners)
        bannerCount = banners.size

        indicator?.setCount(bannerCount)
        if (viewPager?.currentItem == 0) {
            indicator?.setPosition(0)
        }

        // Starts far from index 0 so the user can swipe backwards: with 3 banners, the pager opens
        // at page 600, which is banner 0.
        currentPosition = bannerCount * 200
        viewPager?.setCurrentItem(currentPosition)

        if (auto) {
            startLoop(loopDelay)
        }
    }

    /**
     * Any pending tick is removed before the new one is posted, so repeated calls keep a single
     * loop running. Before the view is attached, handler is null and View.postDelayed is used
     * instead.
     */
    fun startLoop(delayMillis: Int) {
        if (delayMillis <= 0) {
            return
        }

        this.delayMillis = delayMillis

        if (null != handler) {
            handler.removeCallbacks(loopRunnable)
            handler.postDelayed(loopRunnable, delayMillis.toLong())
        } else {
            removeCallbacks(loopRunnable)
            postDelayed(loopRunnable, delayMillis.toLong())
        }
    }

    fun scrollToNext() {
        if (viewPager == null || indicator == null) {
            return
        }

        if (bannerCount <= 0) {
            return
        }

        // Caps the index before it runs too high: with 3 banners, reaching page 1202 jumps back to
        // 600, so the next page is 601, banner 1.
        if (currentPosition == bannerCount * 401 - 1) {
            currentPosition = bannerCount * 200
        }

        val nextPosition = currentPosition + 1
        viewPager?.currentItem = nextPosition

        indicator?.setPosition(nextPosition % bannerCount)

        currentPosition = nextPosition
    }

    override fun onDetachedFromWindow() {
        stopLoop()
        super.onDetachedFromWindow()
    }

    fun stopLoop() {
        // A negative value makes an already queued loopRunnable skip posting itself again.
        delayMillis = -1
        if (null != handler) {
            handler.removeCallbacks(loopRunnable)
        }
    }

    interface Listener: P2PBannerAdapter.Listener {
        fun onBannerSelected(banner: Banner, position: Int)
    }
}
