package com.bralefen.feeds.dispatch

import android.os.Handler
import android.os.Looper
import androidx.viewpager2.widget.ViewPager2

/**
 * Turns a bound pager to its next page every [interval] ms while auto play is on (a carousel);
 * [restart] starts the count again from the current page.
 */
class AutoPlayHelper(private var interval: Long, private val fadeDuration: Int) {

    private val handler = Handler(Looper.getMainLooper())
    private var viewPager: ViewPager2? = null
    private var autoPlay = false

    private val next = object : Runnable {
        override fun run() {
            val pager = viewPager ?: return
            val count = pager.adapter?.itemCount ?: 0
            if (autoPlay && count > 1) {
                pager.setCurrentItem((pager.currentItem + 1) % count, true)
                handler.postDelayed(this, interval)
            }
        }
    }

    fun bindViewPager(viewPager: ViewPager2) {
        this.viewPager = viewPager
    }

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
        restart()
    }

    fun setInterval(interval: Long) {
        this.interval = interval
    }

    fun restart() {
        handler.removeCallbacks(next)
        if (autoPlay && interval > 0) handler.postDelayed(next, interval)
    }
}
