/*
 * Shows CardInfo banners in a ViewPager with a BannerIndicator and advances them on a timer. The
 * init block inflates the layout and calls initViews, which sizes the pager, attaches the adapter
 * and listens for page changes. bindCards gives the cards to the adapter, jumps far from position
 * zero and starts the loop. Pager positions grow past the card count and are reduced modulo the
 * count for the indicator and the listener.
 */
package com.bralefen.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.viewpager.widget.ViewPager
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.baseui.R
import com.bralefen.main.explore.activity.BannerIndicator
import com.bralefen.main.explore.activity.ExploreHotBannerAdapter
import com.bralefen.main.home.bean.CardInfo
import com.bralefen.utils.DisplayUtils
import kotlin.math.min

@StabilityInferred(parameters = 0)
class PrepareBannerView(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : RelativeLayout(context, attrs, defStyleAttr) {
    private var viewPager: ViewPager? = null
    private var indicator: BannerIndicator? = null
    private var adapter: ExploreHotBannerAdapter? = null
    private var cards: List<CardInfo>? = null
    private var cardCount = 0
    private var currentPosition = 0
    private var currentRealPosition = 0
    private var previousRealPosition = 0
    private var loopInterval = 0
    private var listener: Listener? = null

    private var bannerWidth = 0

    fun getAspectRatio(): Float {
        return aspectRatio
    }

    val defaultInterval: Int = 5 * 1000
    private var aspectRatio = 0.17391305f // 4/23
    fun initViews() {
        viewPager = findViewById<View>(R.id.j) as ViewPager
        val width: Int =
            context.resources.displayMetrics.widthPixels - DisplayUtils.dip2px(30f)
        val maxWidth = context.resources.displayMetrics.heightPixels
        // The banner is the screen width less 30 dp, capped at the screen height. If the width is
        // 1080 px and 30 dp is 90 px, it is 990 px wide and 990 × 4/23 ≈ 172 px high.
        bannerWidth = min(width, maxWidth)
        var layoutParams = viewPager!!.getLayoutParams()
        if (layoutParams == null) {
            layoutParams = LayoutParams(bannerWidth, (bannerWidth * getAspectRatio()).toInt())
        } else {
            layoutParams.height = (bannerWidth * getAspectRatio()).toInt()
            layoutParams.width = bannerWidth
        }
        viewPager!!.setLayoutParams(layoutParams)
        adapter = ExploreHotBannerAdapter(context, isInfiniteLoop())
        viewPager!!.setAdapter(adapter)
        indicator = findViewById<View>(R.id.i) as BannerIndicator
        viewPager!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                previousRealPosition = currentRealPosition
                // Reduces the pager position to a card index using the indicator's count, which
                // bindCards sets to cardCount. The old index is kept so the listener gets both
                // cards.
                currentRealPosition = position % indicator!!.count

                val location = IntArray(2)
                viewPager?.getLocationOnScreen(location)
                if (listener != null) {
                    val infoNow = adapter!!.getCard(currentRealPosition)
                    val infoPre = adapter!!.getCard(previousRealPosition)
                    listener?.onCardChanged(
                        infoNow,
                        currentRealPosition,
                        infoPre,
                        previousRealPosition
                    )
                }
                indicator!!.setPosition(currentRealPosition)
                currentPosition = position
            }
        })
    }

    fun isInfiniteLoop(): Boolean {
        return false
    }

    fun bindCards(cardInfos: List<CardInfo>?, radius: Int) {
        // A null or empty list is ignored, and the existing cards, count and loop stay as they
        // were.
        if (cardInfos == null || cardInfos.size == 0) {
            return
        }
        cards = cardInfos
        adapter!!.setCards(cardInfos, radius)
        cardCount = cardInfos.size
        indicator!!.setCount(cardCount)
        if (viewPager!!.getCurrentItem() == 0) {
            indicator!!.setPosition(0)
        }
        // Starting at 200 times the count leaves room to move forward. With 3 cards the pager
        // starts at 600, which maps to card 0.
        currentPosition = cardCount * 200
        viewPager!!.setCurrentItem(currentPosition)
        startLoop(defaultInterval)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
        adapter!!.setListener(listener)
    }

    private val tag = "PrepareBannerView"

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Kotlin runs this block after the properties declared above it, so aspectRatio already holds
     * 4/23. loopRunnable, declared below, is not yet set, so nothing here may start the loop.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.T, this, true)
        val aspectRatio: Float = getAspectRatio()
        StringBuilder().append("BANNDER_ASPECT=").append(aspectRatio)
        initViews()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        stopLoop()
        super.onDetachedFromWindow()
    }

    private fun isHostVisible(): Boolean {
        val host = context
        return if (host is BaseFragmentActivity) {
            host.isActivityVisible()
        } else true
    }

    fun scrollToNext() {
        if (!isHostVisible()) { // trigger it only when the host is visible.
            return
        }
        if (viewPager == null || indicator == null || cardCount <= 0) {
            return
        }
        // With 3 cards, position 1202 (3 × 401 − 1) goes back to 600, and the next page is 601,
        // which is card 1.
        if (currentPosition == cardCount * 401 - 1) {
            // Make a loop here.
            currentPosition = cardCount * 200
        }
        val newPosition = currentPosition + 1
        viewPager?.setCurrentItem(newPosition)
        val realPosition = newPosition % cardCount
        indicator?.setPosition(realPosition)
        currentPosition = newPosition
    }

    fun startLoop(interval: Int) {
        if (interval <= 0) {
            return
        }
        loopInterval = interval
        // getHandler() is null while the view is detached, and View.postDelayed then queues the
        // runnable until the view is attached. Removing the runnable first keeps only one tick
        // pending.
        if (handler != null) {
            handler.removeCallbacks(loopRunnable)
            handler.postDelayed(loopRunnable, interval.toLong())
        } else {
            removeCallbacks(loopRunnable)
            postDelayed(loopRunnable, interval.toLong())
        }
    }

    fun stopLoop() {
        // A negative interval stops loopRunnable from posting itself again, even if it is already
        // running.
        loopInterval = -1
        if (handler != null) {
            handler.removeCallbacks(loopRunnable)
        }
    }

    /**
     * Each tick posts itself again after scrollToNext, even while the host is hidden, so scrolling
     * resumes once the host becomes visible.
     */
    private val loopRunnable: Runnable = object : Runnable {
        override fun run() {
            scrollToNext()
            if (handler != null && loopInterval > 0) {
                handler.postDelayed(this, loopInterval.toLong())
            }
        }
    }

    /**
     * Adds a callback that receives the current and previous cards with their indices each time a
     * page is selected.
     */
    interface Listener : ExploreHotBannerAdapter.Listener {
        fun onCardChanged(
            currentInfo: CardInfo?,
            currentPosition: Int,
            previousInfo: CardInfo?,
            previousPosition: Int
        )
    }
}
