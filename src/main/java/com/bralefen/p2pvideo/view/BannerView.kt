/*
 * Shows banners in a ViewPager that scrolls without end: the pager starts at a virtual page far
 * from zero, and each virtual index maps to a real banner by taking it modulo the banner count.
 * setBanners loads the adapter and indicator, jumps to the middle and can start the auto-flip
 * loop. The loop runnable moves one page forward through showNextPage and posts itself again while
 * delay is positive. stopLoop and detaching from the window end the loop, and a page change
 * listener keeps the indicator and currentPosition in step with swipes.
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

class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    var viewPager: ViewPager? = null
    var indicator: BannerIndicator? = null
    var adapter: P2PBannerAdapter? = null
    var itemCount: Int = 0
    /**
     * Sets how many full rounds of banners lie before the start page; for example, 3 banners give
     * start page 3 * 200 = 600, which is real page 0.
     */
    private val delta = 200
    var currentPosition: Int = 0
    private val loopInterval = 5000
    var scaleType: ScalingUtils.ScaleType = ScalingUtils.ScaleType.CENTER_CROP
    var delay: Int = 0
    private val loopRunnable = object :Runnable{
        override fun run() {
            showNextPage()
            // stopLoop sets delay to -1, so a run already underway does not post itself again.
            if(handler!=null && delay > 0) {
                handler.postDelayed(this, delay.toLong())
            }
        }

    }

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.p2p_video_banner_item, this, true)
        initViews()
    }

    private fun initViews() {
        viewPager = findViewById<ViewPager>(R.id.viewpager)
        adapter = P2PBannerAdapter(context)
        viewPager?.adapter = adapter
        indicator = findViewById<BannerIndicator>(R.id.banner_indicator)
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The modulo uses the indicator's count rather than itemCount; both are set from
                // the same list size in setBanners.
                val realPosition = position % indicator!!.count
                val location = intArrayOf(0, 0)
                viewPager?.getLocationOnScreen(location)
                // The listener hears of the selected banner only when the pager's left edge is at
                // screen x 0.
                if (listener != null && location[0] == 0) {
                    val banner = adapter?.getBanner(realPosition)
                    listener?.onBannerClicked(banner!!, realPosition)
                }
                indicator?.setPosition(realPosition)
                currentPosition = position
            }
        })
    }

    fun setBanners(list: List<Banner>?, autoFlip: Boolean) {
        // A null or empty list returns early and keeps whatever banners were shown before.
        if (list == null || list.size == 0) {
            return
        }
        adapter?.setBanners(list)
        itemCount = list.size
        indicator?.setCount(itemCount)
        // Resets the indicator only when the pager is still on item 0; in other cases the jump
        // below moves it through onPageSelected.
        if (viewPager?.currentItem == 0) {
            indicator?.setPosition(0)
        }
        currentPosition = itemCount * delta
        viewPager?.setCurrentItem(currentPosition)
        if (autoFlip) {
            startLoop(loopInterval)
        }
    }

    fun setBanners(list: List<Banner>?) {
        setBanners(list, true)
    }

    fun startLoop(delay: Int) {
        if (delay <= 0) {
            return
        }
        this@BannerView.delay = delay
        // Removing before posting keeps repeated calls from running two loops. With no handler,
        // the view queues the post itself.
        if(handler!=null){
            handler.removeCallbacks(loopRunnable)
            handler.postDelayed(loopRunnable, delay.toLong())
        }else{
            this@BannerView.removeCallbacks(loopRunnable)
            this@BannerView.postDelayed(loopRunnable,delay.toLong())
        }
    }

    fun showNextPage() {
        if (viewPager == null || indicator == null || itemCount <= 0) {
            return
        }
        // jump back to the middle before reaching the last virtual page
        if (currentPosition == itemCount * (delta * 2 + 1) - 1) {
            // Resets to the same middle page that setBanners starts from.
            currentPosition = itemCount * delta
        }
        val position = currentPosition + 1
        viewPager?.setCurrentItem(position)
        // For example, with 3 banners and position 601, real page 1 is shown.
        val realPosition = position % itemCount
        indicator?.setPosition(realPosition)
        currentPosition = position
    }

    override fun onDetachedFromWindow() {
        stopLoop()
        super.onDetachedFromWindow()
    }

    fun stopLoop() {
        delay = -1
        if(handler!=null){
            handler.removeCallbacks(loopRunnable)
        }
    }

    var listener: Listener? = null
        set(value) {
            field = value
            // Passes the listener on to the adapter as well, which takes it as a
            // P2PBannerAdapter.Listener.
            if(adapter!=null){
                adapter?.setListener(field)
            }
        }

    interface Listener : P2PBannerAdapter.Listener {
        fun onBannerClicked(banner: Banner, position: Int)
    }
}
