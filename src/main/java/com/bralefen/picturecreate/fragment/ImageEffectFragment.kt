/*
 * Plays the photos chosen in PhotoSelectManager as an auto-advancing ViewPager slideshow with one
 * progress bar per photo. Two runnables on a main-looper handler drive it: one raises the current
 * bar every 100 ms, the other turns the page after 3.5 s, and each page change restarts both while
 * auto mode is on. The first manual drag ends auto mode, fills the current bar and cancels both
 * tasks. A single photo gets no bars and no timers.
 */
package com.bralefen.picturecreate.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.feed.Image
import com.bralefen.detail.watch.dynamic.ImagePagerAdapter
import com.bralefen.picturecreate.PhotoSelectManager
import com.bralefen.resources.utils.Resource

@StabilityInferred(parameters = 0)
class ImageEffectFragment : BaseFragment(), WeakHandler.IHandler {
    companion object{
        fun newInstance(): ImageEffectFragment = ImageEffectFragment()
    }
    private var viewPager: ViewPager? = null
    private var currentPosition = 0
    private var progress = 0
    private val progressBars = mutableListOf<ProgressBar>()
    private val handler = WeakHandler(this, Looper.getMainLooper())
    private val progressInterval = 100L // 进度条每 100ms 更新一次
    private val autoScrollInterval = 3000L // 图片切换的基础间隔（实际延迟再加 500ms）
    /**
     * Integer division gives 100 * 100 / 3000 = 3, so each tick adds 3 and a bar fills in about
     * 3.4 s, just before the 3.5 s page switch.
     */
    private val progressStep = ((100 * progressInterval) / autoScrollInterval).toInt()
    private var autoScrollEnabled = true // 记录是否允许自动滑动和进度条

    /**
     * Paths follow the iteration order of the selected map's values, and the pager and bars use
     * this same order.
     */
    private val imagePaths: List<String?> by lazy {
        PhotoSelectManager.getInstance().getSelectedMap().values.map { photoItem ->
            photoItem.path // 去除不需要的字段
        }
    }



    // 定义自动滚动任务
    private val autoScrollRunnable = object : Runnable {
        override fun run() {
            // At the last page the modulo would wrap to 0, so the return below ends the slideshow
            // there instead of looping back.
            val nextPage = (currentPosition + 1) % imagePaths.size
            if (currentPosition == imagePaths.size - 1) { // 如果已经滑动到最后一张，停止滚动
                return
            }
            viewPager?.setCurrentItem(nextPage, true)
        }
    }

    // 定义进度更新任务
    private val progressUpdateRunnable = object : Runnable {
        override fun run() {
            progress += progressStep
            // Example: 33 ticks reach 99, and the 34th gives 102, so the bar is capped at 100 and
            // the task stops posting itself.
            if (progress <= 100) {
                progressBars[currentPosition].progress = progress
                handler.postDelayed(this, progressInterval)
            } else {
                progressBars[currentPosition].progress = 100

            }
        }
    }

    /**
     * Bars get width 0 and weight 1 so they share the row evenly; with one photo the list stays
     * empty, which is why the methods that index it return early on size 1.
     */
    private fun addProgressBars(linearLayout: ViewGroup) {
        // The fragment can outlive its view, so bars from an earlier view are dropped before new
        // ones are added.
        progressBars.clear()
        if (imagePaths.size == 1) return
        // 添加进度条
        imagePaths.forEach { _ ->
            val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    Resource.dpToPx(3),
                    1f
                ).apply {
                    setMargins(
                        Resource.dpToPx(2),
                        0,
                        Resource.dpToPx(2),
                        0
                    )
                }
                max = 100
                this.progress = 0
                setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackground))
                progressTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorProgress))
            }
            linearLayout.addView(progressBar)
            progressBars.add(progressBar)
        }
    }

    private fun scheduleTimers() {
        if(imagePaths.size == 1) return
        // Removing before posting keeps a single pending copy of each task when this runs again on
        // every page change.
        handler.removeCallbacks(autoScrollRunnable)
        handler.postDelayed(autoScrollRunnable, autoScrollInterval+500L)
        handler.removeCallbacks(progressUpdateRunnable)
        handler.postDelayed(progressUpdateRunnable, progressInterval)
    }

    private fun initView(view:View){
        viewPager = view.findViewById(R.id.viewIdViewPager)
        val linearLayout = view.findViewById<LinearLayout>(R.id.viewIdProgressBars)
        // 构建图片列表

        val images = imagePaths.map { path ->
            Image().apply {
                image = path
                mp4 = "" // 不需要 mp4，可以留空
                width = 0 // 默认宽度
                height = 0 // 默认高度
            }
        }
        // 创建适配器
        val adapter = ImagePagerAdapter(requireContext(), images)
        viewPager?.adapter = adapter
        addProgressBars(linearLayout) // 创建进度条
        // 监听 ViewPager 页面变化
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {//当用户手动滑动时，取消定时器的进度条
                    // 用户开始滑动时，禁用进度条和自动滚动
                    autoScrollEnabled = false
                    completeCurrentProgress()
                }
            }

            override fun onPageSelected(position: Int) {

                currentPosition = position
                // 根据当前状态决定是否更新进度条
                if (autoScrollEnabled) {
                    // The progress task is posted with a 100 ms delay, so the reset to 0 below
                    // still happens before its first tick.
                    scheduleTimers() // 用户没有手动操作时，启动自动滚动和进度条
                    progress = 0
                    // Example at position 2: bars 0 and 1 are full, and bar 2 onward is empty.
                    resetBarsFrom(position)
                    fillBarsUpTo(position)
                } else {
                    // In manual mode the page counts as seen, so at position 2 bars 0 to 2 are
                    // full and the rest are empty.
                    progress = 100

                    // 更新当前页面后方子图的进度
                    resetBarsFrom(position + 1)
                    fillBarsUpTo(position + 1)
                }

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })

        // 启动定时器
        scheduleTimers()
    }
    /**
     * drop and take accept counts past the list size, so position + 1 on the last page is
     * harmless.
     */
    private fun resetBarsFrom(currentPosition: Int) {
        progressBars.drop(currentPosition).forEach { it.progress = 0 }
    }
    private fun fillBarsUpTo(currentPosition: Int) {
        progressBars.take(currentPosition).forEach { it.progress = 100 }
    }



    /**
     * Cancels both tasks without changing autoScrollEnabled, so a later page change can restart
     * them unless a drag already turned auto mode off.
     */
    fun completeCurrentProgress() {
        if(imagePaths.size == 1) return
        progressBars[currentPosition].progress = 100
        // 停止自动滚动和进度更新
        handler.removeCallbacks(autoScrollRunnable)
        handler.removeCallbacks(progressUpdateRunnable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layoutImageEffect, container, false)
    }

    /**
     * Cancels pending tasks so they do not touch the bars or the pager after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(progressUpdateRunnable)
        handler.removeCallbacks(autoScrollRunnable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * Left empty because the handler only runs posted runnables and no messages are sent here.
     */
    override fun handleMessage(msg: Message?) {

    }
}
