/*
 * Drives automatic live playback inside a RecyclerView feed: once attached, it hears scroll, child
 * attach and recycle events, and when scrolling comes to rest it starts playback in the first
 * bandstand row and in the first fully visible, eligible top carousel. Each bandstand start gets a
 * new player, and a delayed task stops the bandstand once playTime has passed after its first
 * frame. All carousels share one muted player. A carousel is only told about its first frame after
 * both the first-frame callback and a qualifying SEI packet have arrived, in either order, and
 * topCarouselState tracks that pair.
 */
package com.bralefen.staggeredfeed.sub.audio

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.play.BralefenPlayView
import com.bralefen.staggeredfeed.StaggeredTopCarouselView
import com.bralefen.staggeredfeed.sub.audio.bandstand.BandstandView
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.DisplayUtils

/**
 * playTime is the delay, in milliseconds as Handler.postDelayed takes it, between a bandstand's
 * first frame and stopBandstandTask stopping it.
 */
class LiveAutoPlayController(val playTime: Long = 80_000_000) : RecyclerView.OnScrollListener(),
    RecyclerView.RecyclerListener,
    RecyclerView.OnChildAttachStateChangeListener {
    /**
     * The states are compared numerically: seiListener drops packets once the state is SEI_DONE or
     * ALL_DONE, so the order of these values matters.
     */
    companion object {
        private const val TOP_CAROUSEL_STATE_DEFAULT = 0
        private const val TOP_CAROUSEL_STATE_FIRST_FRAME_DONE = 1
        private const val TOP_CAROUSEL_STATE_SEI_DONE = 2
        private const val TOP_CAROUSEL_STATE_ALL_DONE = 3
    }

    private var recyclerView: RecyclerView? = null
    private var visibleTop = 0
    private val screenHeight = DisplayUtils.getScreenHeight()
    /**
     * Starts at screen height and is replaced with the RecyclerView's height on each
     * checkLivePlay, before canPlay reads it.
     */
    private var viewportHeight = screenHeight
    private var screenWidth = DisplayUtils.getScreenHeight()
    private var displayOffset = DisplayUtils.getScreenWidth()
    /**
     * Most recent player made for a bandstand; each start builds a new one instead of reusing
     * this.
     */
    private var listPlayView: BralefenPlayView? = null
    /**
     * Single player shared by all top carousels, created lazily in checkTopCarousel and moved from
     * one carousel view to another.
     */
    private var carouselPlayView: BralefenPlayView? = null//热门顶部轮播
    /**
     * The bandstand row last started; PlayListener callbacks go to whatever view this holds when
     * they arrive, not to the view the player was made for.
     */
    private var bandstandView: BandstandView? = null//直播条播放中的直播条，不是焦点，一个时刻只有一个播放
    private var topCarouselView: StaggeredTopCarouselView? = null
    private val playListener = PlayListener()
    private val topCarouselPlayListener = TopCarouselPlayListener()
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Gates only checkLivePlay; checkTopCarousel runs regardless. Defaults to false, so bandstands
     * are not started until setLivePlayEnabled(true).
     */
    private var livePlayEnabled = false //非热门直播条用
    /**
     * Example: first frame arrives first, DEFAULT becomes FIRST_FRAME_DONE, and a later SEI packet
     * moves it to ALL_DONE and notifies the carousel on the UI thread. If SEI comes first it goes
     * from DEFAULT to SEI_DONE, and the first frame then moves it to ALL_DONE and notifies
     * directly. checkTopCarousel puts it back to DEFAULT.
     */
    private var topCarouselState = 0//热门头条 TOP_CAROUSEL_STATE_  规则：如果是默认状态，先收到sei优先播放非热门头条（sei播放逻辑为 sei-》第一帧回调-》播放视觉效果）

    /**
     * Builds a bandstand player wired to playListener; the carousel player is built separately in
     * checkTopCarousel with its own listener and is always muted.
     */
    private fun createPlayView(context: Context, mute: Boolean): BralefenPlayView {
        return BralefenPlayView(context).apply {
            setPrepareType(0)
            setOnPlayStateListener(playListener)
            setMute(mute)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    }

    /**
     * Any bandstand row that gets attached has stopPlay called; starting it again is left to
     * checkLivePlay.
     */
    override fun onChildViewAttachedToWindow(view: View) {
        (view as? BandstandView)?.stopPlay()
    }

    override fun onChildViewDetachedFromWindow(view: View) {

    }

    /**
     * Calling again with the same RecyclerView does nothing; a different one first unhooks the
     * previous. setRecyclerListener replaces any recycler listener already set on that
     * RecyclerView, and detachFromRecyclerView sets it back to null.
     */
    fun attachToRecyclerView(recyclerView: RecyclerView) {
        if (this.recyclerView === recyclerView) {
            return
        }
        detachFromRecyclerView()
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(this)
        recyclerView.addOnChildAttachStateChangeListener(this)
        recyclerView.setRecyclerListener(this)
    }

    /**
     * A child qualifies when its top lies from visibleTop (0 in this class) up to, but not
     * including, viewportHeight plus the child's own height. Example: viewportHeight 1000 and
     * child height 300 let tops 0 through 1299 pass, while a top of -10 fails.
     */
    fun canPlay(child: View): Boolean {
        child.let {
            val top = it.top
            val height = it.height
            "canPlay top: " + top + ",height:" + height
            val screenTop = visibleTop
            val screenBottom = this.viewportHeight + it.height
            return screenTop <= it.top && it.top < screenBottom
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Both checks run only when scrolling comes to rest, not on every frame of a drag or
        // fling.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            checkLivePlay(recyclerView)
            checkTopCarousel(recyclerView)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // RecyclerView reports a zero delta when the visible range changes after a layout pass
        // rather than from a real scroll; the check is posted so it runs on a later main-loop
        // message instead of inside this callback.
        if (dx == 0 && dy == 0) {
            recyclerView.post { checkLivePlay(recyclerView) }
        }
    }

    /**
     * Fully visible test: the child must lie entirely inside the RecyclerView. With a height of
     * 1000, a child at top 0 and bottom 1000 passes, and one at top -1 or bottom 1001 fails.
     */
    fun checkCanPlay(recyclerView: RecyclerView, child: View): Boolean {
        val rHeight = recyclerView.height
        val height = child.height
        val top = child.top
        val bottom = child.bottom
        if (top >= 0 && bottom <= rHeight) {
            return true
        }
        "非热门 checkCanPlay 不可播放 top:$top bottom:$bottom rHeight:$rHeight "
        return false
    }

    /**
     * Walks children in layout order and acts only on the first BandstandView found. If it fails
     * canPlay the method returns without looking further or stopping anything. If it is already
     * the current view and playing, nothing changes. Otherwise it becomes current and gets a new
     * player.
     */
    fun checkLivePlay(recyclerView: RecyclerView) {
        "checkLivePlay: enable:" + livePlayEnabled
        if (!livePlayEnabled) {
            return
        }
        viewportHeight = recyclerView.height
        val childCount = recyclerView.childCount
        "onScrollStateChanged: $childCount"
        for (index in 0 until childCount) {
            val child = recyclerView.getChildAt(index)
            if (child is BandstandView) {
                if (canPlay(child)) {
                    if (bandstandView == child) {
                        //如果在播，就不应该管
                        if (bandstandView?.isPlaying() == true) {
                            return
                        }
                    }
                    bandstandView = child
                    // A null voice switch counts as checked, so the player starts unmuted; an
                    // unchecked switch means muted.
                    val mute = !(bandstandView?.voiceSwitch?.isChecked ?: true)
                    "checkLivePlay--创建播放器开始播放！mute:$mute"
                    val context = bandstandView!!.context

                     listPlayView = createPlayView(context, mute)
                    bandstandView?.startPlay(listPlayView)

                    return
                } else {
                    // 只检查第一个直播条
                    return
                }
            }
        }
        return
    }

    /**
     * Posted by PlayListener.onPlayFirstFrame with the playTime delay. It is removed before each
     * repost and when a top carousel starts playing.
     */
    private val stopBandstandTask = Runnable {
        //当播放到设置的时间时，需要停止播放
        releaseBandstand()
    }

    private fun releaseBandstand() {
        bandstandView?.stopPlay()
    }

    /**
     * Only payloads longer than 30 bytes count; null or shorter ones are ignored and leave the
     * listener registered. A qualifying packet unregisters the listener from carouselPlayView, so
     * no more packets are handled until checkTopCarousel sets it again. The notification is posted
     * through ThreadUtils.runOnUiThread, whereas TopCarouselPlayListener.onPlayFirstFrame notifies
     * directly.
     */
    private val seiListener = BralefenPlayView.OnSeiListener { i, l, bytes ->
        if (topCarouselState >= TOP_CAROUSEL_STATE_SEI_DONE) return@OnSeiListener
        if (bytes != null && bytes.size > 30) {
            val string = bytes.size
            "--非热门头条收到SEI-onSeiMeta--i:$i,l:$l,bytes.length:$string , topCarouselFirstFrameSei: $topCarouselState , liveId: ${topCarouselView?.getFeed()?.relateid}"
            carouselPlayView?.setOnSeiListener(null)

            if (topCarouselState == TOP_CAROUSEL_STATE_DEFAULT) {
                //之前没有收到sei，更新状态
                topCarouselState = TOP_CAROUSEL_STATE_SEI_DONE
            } else if (topCarouselState == TOP_CAROUSEL_STATE_FIRST_FRAME_DONE) {
                topCarouselState = TOP_CAROUSEL_STATE_ALL_DONE
                ThreadUtils.runOnUiThread {
                    notifyTopCarouselFirstFrame()
                }
            }
        }
    }

    private fun notifyTopCarouselFirstFrame() {
        topCarouselView?.onPlayFirstFrame()
    }

    /**
     * Every StaggeredTopCarouselView child resets topCarouselState, and only those whose current
     * feed has playInTopCarousel set are considered. The first one that is fully visible and not
     * prohibit_play_in_list plays, and hasPlay keeps any later carousel from playing. Each other
     * considered carousel has resetPlayer called.
     */
    fun checkTopCarousel(recyclerView: RecyclerView) {
        val childCount = recyclerView.childCount
        "onScrollStateChanged: $childCount"

        var hasPlay = false

        val location = IntArray(2)
        recyclerView.getLocationOnScreen(location)
        val left = location[0]
        val right = recyclerView.width + left

        for (index in 0 until childCount) {
            val child = recyclerView.getChildAt(index)
            if (child != null && child is StaggeredTopCarouselView) {
                topCarouselState = TOP_CAROUSEL_STATE_DEFAULT
                val liveFeed = child.getCurrentFeed()
                if (liveFeed != null && liveFeed.playInTopCarousel) {
                    val rHeight = recyclerView.height
                    val prohibit_play_in_list = liveFeed.prohibit_play_in_list

                    "recyclerView.height: " + rHeight + " hasPlay: " + hasPlay + " left: " + left + " right: " + right + " liveFeed.prohibit_play_in_list: " + prohibit_play_in_list
                    if (checkCanPlay(recyclerView, child) && !hasPlay && !liveFeed.prohibit_play_in_list) {
                        // Already playing in this same carousel: the player is left untouched and
                        // the scan stops.
                        if (topCarouselView == child && child.isPlaying()) {
                            return
                        }
                        topCarouselView = child
                        var playView = carouselPlayView
                        // Created once and reused afterwards; always muted, and wired to
                        // topCarouselPlayListener rather than playListener.
                        if (playView == null) {
                            playView = BralefenPlayView(child.context)
                            carouselPlayView = playView
                            playView.setPrepareType(0)
                            playView.setOnPlayStateListener(topCarouselPlayListener)
                            playView.setMute(true)
                        }
                        // Set again on every start because seiListener removes itself after its
                        // first qualifying packet.
                        playView.setOnSeiListener(seiListener)
                        // A View can have only one parent, so the shared player is removed from
                        // the carousel that last held it before playLive2 receives it.
                        val parent = playView.parent
                        if (parent != null && parent is ViewGroup) {
                            parent.removeView(playView)
                        }
                        // Cancels a pending bandstand stop; nothing else about the bandstand is
                        // touched here.
                        mainHandler.removeCallbacks(stopBandstandTask)
                        child.playLive2(0, playView!!)
                        hasPlay = true
                    } else {
                        child.resetPlayer()
                    }
                }
            }
        }
        return
    }

    fun detachFromRecyclerView() {
        recyclerView?.let {
            it.removeOnScrollListener(this)
            it.removeOnChildAttachStateChangeListener(this)
            it.setRecyclerListener(null)
        }
        recyclerView = null
    }

    fun setLivePlayEnabled(value: Boolean) {
        this.livePlayEnabled = value
    }

    /**
     * Stops the current bandstand without clearing bandstandView or cancelling stopBandstandTask.
     */
    fun stopBandstand() {
        bandstandView?.let {
            it.stopPlay()
        }
    }

    /**
     * Forwards player events to the current bandstandView. Buffering events are posted to the UI
     * thread through ThreadUtils, while error, completion and first frame are forwarded on
     * whichever thread calls them.
     */
    inner class PlayListener : BralefenPlayView.OnPlayStateListener {
        override fun onBufferingStart() {
            val view = bandstandView
            val currentThread = Thread.currentThread()
            val name = currentThread.name
            "--onBufferingStart--currentPlayView:$view,thread:$name"
            ThreadUtils.runOnUiThread {
                bandstandView?.onBufferingStart()
            }
        }

        override fun onBufferingStop() {
            val view = bandstandView
            val currentThread = Thread.currentThread()
            val name = currentThread.name
            "--onBufferingStop--currentPlayView:$view,thread:$name"
            ThreadUtils.runOnUiThread {
                bandstandView?.onBufferingStop()
            }
        }

        override fun onError(what: Int, extra: Int) {
            val view = bandstandView
            val currentThread = Thread.currentThread()
            val name = currentThread.name
            "--onError--what:$what,extra:$extra,currentPlayView:$view,thread:$name"
            bandstandView?.onError(what, extra)
        }

        override fun onPlayCompelete() {
            val view = bandstandView
            val currentThread = Thread.currentThread()
            val name = currentThread.name
            "--播放完成--currentPlayView:$view,thread:$name"
            bandstandView?.onPlayCompelete()
        }

        override fun onPlayFirstFrame() {
            val view = bandstandView
            val currentThread = Thread.currentThread()
            val name = currentThread.name
            val topCarouselView = topCarouselView
            val liveFeed = topCarouselView?.getFeed()
            "--收到第一帧--currentPlayView:$view,thread:$name  ${liveFeed?.relateid}"

            bandstandView?.let {
                it.onPlayFirstFrame()
                mainHandler.removeCallbacks(stopBandstandTask)
                // Each first frame starts the full playTime countdown again, because any earlier
                // pending stop has just been removed.
                mainHandler.postDelayed(stopBandstandTask, playTime)
            }
        }

        override fun onProgress(total: Int, progress: Int) {
        }

        override fun onSeekCompelete() {
        }

        override fun onVideoSizeChanged(width: Int, height: Int) {
        }

    }

    /**
     * Same forwarding for the top carousel, except that the first frame is held back until SEI has
     * also arrived.
     */
    inner class TopCarouselPlayListener : BralefenPlayView.OnPlayStateListener {
        override fun onBufferingStart() {
            val view = topCarouselView
            val currentThread = Thread.currentThread()
            val name = currentThread.name
            "--onBufferingStart--staggeredTopCarouselView:$view,thread:$name"
            ThreadUtils.runOnUiThread {
                topCarouselView?.onBufferingStart()
            }
        }

        override fun onBufferingStop() {
            val view = topCarouselView
            val currentThread = Thread.currentThread()
            val name = currentThread.name
            "--onBufferingStop--staggeredTopCarouselView:$view,thread:$name"
            ThreadUtils.runOnUiThread {
                topCarouselView?.onBufferingStop()
            }
        }

        override fun onError(what: Int, extra: Int) {
            val view = topCarouselView
            val currentThread = Thread.currentThread()
            val name = currentThread.name
            "--onError--what:$what,extra:$extra,staggeredTopCarouselView:$view,thread:$name"
            topCarouselView?.onError(what, extra)
        }

        override fun onPlayCompelete() {
            val view = topCarouselView
            val currentThread = Thread.currentThread()
            val name = currentThread.name
            "--播放完成--staggeredTopCarouselView:$view,thread:$name"
            topCarouselView?.onPlayCompelete()
        }

        override fun onPlayFirstFrame() {
            val liveId = topCarouselView?.getCurrentFeed()?.relateid ?: ""
            val view = topCarouselView
            val currentThread = Thread.currentThread()
            val name = currentThread.name
            "--非热门头条收到第一帧-- liveId: $liveId  staggeredTopCarouselView: $view , thread: $name"
            // A repeated first frame while in FIRST_FRAME_DONE or ALL_DONE changes nothing.
            if (topCarouselState == TOP_CAROUSEL_STATE_DEFAULT) {
                //没有收到sei, 更新状态 +1
                topCarouselState = TOP_CAROUSEL_STATE_FIRST_FRAME_DONE
            } else if (topCarouselState == TOP_CAROUSEL_STATE_SEI_DONE) {
                topCarouselState = TOP_CAROUSEL_STATE_ALL_DONE
                topCarouselView?.onPlayFirstFrame()
            }
        }

        override fun onProgress(total: Int, progress: Int) {
        }

        override fun onSeekCompelete() {
        }

        override fun onVideoSizeChanged(width: Int, height: Int) {
        }

    }

}
