package com.bralefen.home

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bralefen.home.classify.ExploreClassifyFeedFragment

/** The fragment of the pager's current page, once a HomePageAdapter has shown it. */
val ViewPager.currentFragment: Fragment?
    get() = (adapter as? HomePageAdapter)?.currentFragment

/**
 * The pager of a home category's sub pages. Swiping between pages stops while a page watches full
 * screen or shows the nearby map (setNearbyMode(true)), whose own gestures come first.
 */
class HomeViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var watchFull = false
    private var nearbyMode = false

    fun applyFeedConfig(config: ExploreClassifyFeedFragment.FeedConfig) {
        offscreenPageLimit = config.offscreenPageLimit
    }

    fun setWatchFull(isFullScreen: Boolean) {
        watchFull = isFullScreen
    }

    /** Nearby mode: the current page is a nearby page. */
    fun setNearbyMode(nearby: Boolean) {
        nearbyMode = nearby
    }

    private val swipeEnabled: Boolean
        get() = !watchFull && !nearbyMode

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        swipeEnabled && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean =
        swipeEnabled && super.onTouchEvent(ev)
}
