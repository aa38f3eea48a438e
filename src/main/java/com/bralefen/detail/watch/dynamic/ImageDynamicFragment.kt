/*
 * Shows a pager of images with one segmented progress bar per image, advances pages on a timer
 * until the user drags, and plays a looping video for pages whose feed entry has an mp4. The image
 * list from the arguments feeds the adapter and the bars, while the feed from a view model shared
 * with the parent fragment decides whether a page gets video. A single player view is moved
 * between playContainer and the current page's view. Handler runnables fill the bar and turn the
 * page, and onPageSelected restarts them and re-attaches the video.
 */
package com.bralefen.detail.watch.dynamic

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.feed.Image
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.play.BralefenPlayView
import com.bralefen.resources.utils.Resource
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ImageDynamicFragment : BaseFragment(), WeakHandler.IHandler, HasDefaultViewModelProviderFactory,  ViewPager.OnPageChangeListener {

    private var viewPager: ViewPager? = null
    private var playContainer: FrameLayout? = null
    var currentPosition: Int = 0
        private set
    /**
     * Percent filled on the current page's bar, 0 to 100; set to 100 in manual mode so a pending
     * tick only fills the bar.
     */
    private var progress: Int = 0

    /**
     * Read once from the arguments; null is treated as zero images by every size check below.
     */
    private val images: ArrayList<Image>? by lazy { readImagesArgument() }

    /**
     * The owner lambda returns the parent fragment, so this view model instance is shared with it
     * and the fragment must be hosted inside another fragment.
     */
    val viewModel: NewDynamicDetailViewModel by viewModels({ getParentStoreOwner() })



    /**
     * Index matches pager position; stays empty for zero or one image, which is why the code that
     * indexes it first checks for more than one image.
     */
    private val progressBars = ArrayList<ProgressBar>()

    /**
     * Only the latest selected page's feed collection runs; the previous one is cancelled before a
     * new one starts.
     */
    private var pageFeedJob: Job? = null


    private val handler = WeakHandler(this, Looper.getMainLooper())

    private val progressInterval: Long = 100 // Progress update interval
    private val autoScrollInterval: Long = 3000 // Auto scroll interval
    /**
     * Integer math gives 100 * 100 / 3000 = 3, so 33 ticks reach 99 and the 34th overshoots and
     * clamps to 100, about 3.4 s after the first tick.
     */
    private val progressStep: Int = (progressInterval * 100 / autoScrollInterval).toInt()
    private var autoScroll = true // 是否自动滑动， 一旦手动滑动则不再自动滑动

    /**
     * Resolved on first use and then cached; null when neither an ancestor fragment nor the
     * activity implements CommonDynamicInterface.
     */
    val dynamicCallback by lazy { findDynamicCallback() }

    private fun readImagesArgument(): ArrayList<Image>? {
        return BundleCompat.getParcelableArrayList(
            requireArguments(),
            "key_images",
            Image::class.java
        )

    }

    private fun findDynamicCallback(): CommonDynamicInterface? {
        var parent = parentFragment
        while (parent != null && parent !is CommonDynamicInterface) {
            parent = parent.parentFragment
        }
        // The loop stops on null or on the first implementing ancestor, so the activity is only
        // consulted when no ancestor matched.
        return parent as? CommonDynamicInterface ?: (activity as? CommonDynamicInterface)
    }

    private fun getParentStoreOwner(): ViewModelStoreOwner {
        return requireParentFragment()
    }

    private fun createPlayView() = BralefenPlayView(requireContext())
    /**
     * One player instance per fragment, created lazily with the fragment's context and reparented
     * rather than recreated.
     */
    private val playView: BralefenPlayView by lazy { createPlayView() }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_image_dynamic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * Zero width with weight 1 splits the container evenly between bars; max 100 matches the
     * percent scale used by progress.
     */
    private fun addProgressBars(container: ViewGroup) {
        progressBars.clear()
        if ((images?.size ?: 0) <= 1) {
            return
        }
        for (i in 0 until  (images?.size ?: 0)) {
            val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
                layoutParams = LinearLayout.LayoutParams(0, Resource.dp2px(3), 1f).apply {
                    setMargins(Resource.dp2px(2), 0, Resource.dp2px(2), 0)
                }
                max = 100
                progress = 0
                setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.progress_background))
                progressTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.progress_tint))
            }
            container.addView(progressBar)
            progressBars.add(progressBar)
        }
    }

    /**
     * Page 0's video is set up by setFirstPage in playContainer, while later pages place the
     * player inside the page view from onPageSelected.
     */
    private fun initView(view: View) {
        // 设置播放器loading样式
        playView.setLoadingStyle(0)
        playView.setLooping(true)
        playView.setMute(true) // 默认静音

        playContainer = view.findViewById(R.id.play_container)
        viewPager = view.findViewById(R.id.view_pager)
        val progressContainer = view.findViewById<LinearLayout>(R.id.progress_container)
        val imagePagerAdapter = ImagePagerAdapter(requireContext(), images?: emptyList())
        viewPager?.adapter = imagePagerAdapter
        addProgressBars(progressContainer)
        setFirstPage()
        viewPager?.addOnPageChangeListener(this)
        startAutoScrollWithProgress()

        // 创建手势检测器
        val gestureDetector = GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                dynamicCallback?.pausePlayback()
                return true
            }
        })

        // 为 viewPager 设置触摸事件监听
        viewPager?.setOnTouchListener { _, event ->
            if (event == null) {
                return@setOnTouchListener false
            }
            gestureDetector.onTouchEvent(event)
            false
        }
    }

    private fun removePlayView() {
        playView.stop()
        (playView.parent as? ViewGroup)?.removeView(playView)
    }


    /**
     * Posted once per page; on the last image it returns, so paging stops there instead of
     * wrapping. With 3 images, position 1 moves to 2 and position 2 does nothing. The next advance
     * is scheduled again from onPageSelected.
     */
    private val autoScrollRunnable = object : Runnable {
        override fun run() {
            val nextPosition = (currentPosition + 1) % (images?.size ?: 0)
            if (currentPosition == (images?.size ?: 0) -1 ) {
                return
            } else {
                viewPager?.setCurrentItem(nextPosition, true)
            }
        }
    }

    /**
     * Reschedules itself every progressInterval until progress passes 100.
     */
    private val progressUpdateRunnable = object : Runnable {
        override fun run() {
            progress += progressStep
            if (progress <= 100) {
                progressBars[currentPosition].progress = progress
                handler.postDelayed(this, progressInterval)
            } else {
                progressBars[currentPosition].progress = 100
            }
        }
    }

    /**
     * After the 1 s delay the page turn is posted 3.5 s out, so the bar, full about 4.4 s after
     * the call, completes just before the 4.5 s turn. Removing callbacks before posting keeps a
     * single chain even when quick page changes launch several coroutines.
     */
    private fun startAutoScrollWithProgress() {
        lifecycleScope.launch {
            delay(1000)
            if ((images?.size ?: 0) <= 1 || !autoScroll) {
                return@launch
            }
            handler.removeCallbacks(autoScrollRunnable)
            handler.postDelayed(autoScrollRunnable, autoScrollInterval + 500)
            handler.removeCallbacks(progressUpdateRunnable)
            handler.postDelayed(progressUpdateRunnable, progressInterval)
        }
    }

    /**
     * Called when a drag starts: marks the current bar full and cancels both pending timers.
     */
    fun finishProgress() {
        if ((images?.size ?: 0) <= 1) {
            return
        }
        progressBars[currentPosition].progress = 100
        handler.removeCallbacks(autoScrollRunnable)
        handler.removeCallbacks(progressUpdateRunnable)
    }

    /**
     * With 4 images and position 1, auto mode leaves the bars at 100, 0, 0, 0; manual mode leaves
     * them at 100, 100, 0, 0. The restart launched here waits 1 s, so setting progress afterwards
     * still happens first.
     */
    override fun onPageSelected(position: Int) {
        removePlayView()
        currentPosition = position
        if (autoScroll) {
            startAutoScrollWithProgress()
            progress = 0
            resetProgressBars(position)
            completeProgressBars(position)
        } else {
            progress = 100
            resetProgressBars(position + 1)
            completeProgressBars(position + 1)
        }


        pageFeedJob?.cancel()
        // The page view is found by the tag item_<position>; when no view has it, the player is
        // not attached but the controls are still shown. playContainer is cleared and hidden
        // because page video lives inside the page view.
        pageFeedJob = lifecycleScope.launch {
            viewModel.feed.collect { feed ->
                if (feed is ImageFeed) {
                    val mp4 = feed.images?.get(position)?.mp4
                    val mp4Img = feed.images?.get(position)?.image
                    playContainer?.removeAllViews()
                    playContainer?.visibility = View.GONE
                    if (!TextUtils.isEmpty(mp4)) {
                        // findViewWithTag
                        val layout = viewPager?.run {
                            val tag = "item_$position"
                            findViewWithTag<ViewGroup>(tag)
                        }
                        (playView.parent as? ViewGroup)?.removeView(playView)
                        layout?.addView(playView)
                        playView.setCoverUrl(mp4Img)
                        playView.play(mp4)
                        dynamicCallback?.setControlsVisible(true)
                    } else {
                        dynamicCallback?.setControlsVisible(false)
                    }
                }
            }
        }
    }

    /**
     * Only a user drag switches to manual mode; nothing sets autoScroll back to true.
     */
    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            autoScroll = false
            finishProgress()
        }
    }

    /**
     * Fills the first currentPosition bars, which are the indices below it.
     */
    private fun completeProgressBars(currentPosition: Int) {
        progressBars.take(currentPosition).forEach {
            it.progress = 100
        }

    }


    /**
     * Empties the bars from index currentPosition to the end.
     */
    private fun resetProgressBars(currentPosition: Int) {
        progressBars.drop(currentPosition).forEach {
            it.progress = 0
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }







    /**
     * Plays page 0's video in playContainer each time the feed emits an ImageFeed, and toggles the
     * parent's controls to match.
     */
    private fun setFirstPage() {
        lifecycleScope.launch {
            viewModel.feed.collect { feed ->
                if (feed is ImageFeed) {
                    val mp4 = feed.images?.get(0)?.mp4
                    val mp4Img = feed.images?.get(0)?.image
                    if (!TextUtils.isEmpty(mp4)) {
                        (playView.parent as? ViewGroup)?.removeView(playView)
                        playContainer?.addView(playView)
                        playView.setCoverUrl(mp4Img)
                        playView.play(mp4)
                        dynamicCallback?.setControlsVisible(true)
                    } else {
                        dynamicCallback?.setControlsVisible(false)
                    }
                }
            }
        }
    }


    companion object {
        /**
         * Copies the list into an ArrayList under the same key that readImagesArgument reads.
         */
        fun newInstance(images: List<Image>): ImageDynamicFragment {
            val fragment = ImageDynamicFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("key_images", ArrayList(images))
            fragment.arguments = bundle
            return fragment
        }


    }

    override fun handleMessage(msg: Message?) {

    }

    /**
     * Muting on pause pairs with the unmute in onResume.
     */
    override fun onPause() {
        super.onPause()
        playView.pause()
        playView.setMute(true)
    }

    /**
     * onResume runs after onViewCreated, so the default mute set in initView is lifted once the
     * fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        playView.resume()
        playView.setMute(false)
    }

    /**
     * Removing both runnables stops any bar or page update from being posted after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        playView.stop()
        handler.removeCallbacks(progressUpdateRunnable)
        handler.removeCallbacks(autoScrollRunnable)
    }

}
