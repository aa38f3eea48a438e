/*
 * Pages images in a ViewPager, loading each with Glide unless the entry has a video, and drives
 * per-page progress bars with a Handler runnable. progressUpdater advances the current page's bar,
 * resetProgress stops it and restores saved values, and destroyItem resets when the current page
 * is removed.
 */
package com.bralefen.detail.watch.dynamic

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bralefen.R
import com.bralefen.bean.feed.Image

class ImagePagerAdapter(private val context: Context, private val imageList: List<Image>) : PagerAdapter() {
    private var progress = 0 // 当前进度（0-100）
    private var currentPage = 0 // 当前页面position
    /**
     * Bound to the Looper of the thread that creates the adapter, so updates run on that thread.
     */
    private val handler = Handler()
    private val intervalMillis: Long = 3000 // 3秒（毫秒）

    private val progressBars = mutableListOf<ProgressBar>()
    private var running = true
    /**
     * Saved progress per page index; missing entries read as 0.
     */
    private val progressByPage = mutableMapOf<Int, Int>()

    private val progressUpdater = object : Runnable {
        override fun run() {
            if (running && currentPage < progressBars.size) {
                // Step is 1000 / (3000 / 100) = 33 in integer maths, so progress goes 33, 66, 99,
                // 132 and stops after four ticks.
                progress += (1000 / (intervalMillis / 100)).toInt() // 平滑增长
                progressBars[currentPage].setProgress(progress)

                if (progress < 100) {
                    handler.postDelayed(this, 100) // 100ms更新一次
                } else {
                    // Zeroes the counter for the next page and marks this page finished.
                    progress = 0
                    progressByPage[currentPage] = 100
                }
            }
        }
    }

    private fun resetProgress(currentPage: Int) {
        handler.removeCallbacks(progressUpdater)
        progress = 0
        // -1 skips clearing; otherwise every page after the given one is zeroed in both its bar
        // and saved state.
        if (currentPage != -1) {
            for (i in currentPage + 1 until progressBars.size) {
                progressBars[i].setProgress(0)
                progressByPage[i] = 0
            }
        }
        // Uses the field, not the parameter, to restore the current page's bar from saved
        // progress.
        if (this.currentPage < progressBars.size) {
            progressBars[this.currentPage].setProgress(progressByPage[this.currentPage] ?: 0)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
        // Only removing the current page stops the ticker; later pages keep their bars.
        if (currentPage == position){
            resetProgress(-1)
        }
    }

    override fun getCount(): Int = imageList.size

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // 加载图片View
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.layout_dyanmic_image_large, container, false)
        val imageView = itemView.findViewById<ImageView>(R.id.iv_image)


        var pic = imageList[position].image
        // Entries with a non-empty mp4 hide the image and load nothing.
        if (!TextUtils.isEmpty(imageList[position].mp4)){
            imageView.visibility = View.GONE
        }else{
            imageView.visibility = View.VISIBLE
            Glide.with(context).load(pic).into(imageView)
        }


        // Tag lets callers find this page's view by position.
        itemView.tag = "item_$position"

        container.addView(itemView)
        return itemView
    }
}
