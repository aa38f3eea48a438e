/*
 * Renders one side of a PK feed card: a half-width video tile with a background, name, location,
 * heat count, up to three audience avatars and a muted live preview. bindFeed stores the feed and
 * fills the views. The host then drives playback through setPaused and setVideoVisible, which set
 * atomic flags and call checkPlay. checkPlay starts the stream only when not paused and visible,
 * stops it otherwise, and records the result in isPlaying. A loading image showing the feed's
 * cover hides the video until rendering starts, and comes back on errors, buffering or stop.
 */
package com.bralefen.home.channels.hot.pk

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.engine.glide.GlideImageLoader
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PKItemLiveFeed
import com.bralefen.feed.list.formatHeat
import com.bralefen.home.R
import com.bralefen.play.BralefenPlayView
import com.bralefen.staggeredfeed.R as StaggeredFeedR
import com.bralefen.staggeredfeed.sub.pk.PkSegmentView
import com.bralefen.utils.DisplayUtils

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex

class FeedVideoItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PkSegmentView.OnPkSegmentClickListener,
    PkVideoControler {

    private val tag = "FeedVideoItemView"

    /**
     * Tile height in pixels equals the column width: screen width minus a 22.5dp margin, halved. A
     * 1080px screen whose margin converts to 68px gives 506px tiles.
     */
    private val itemHeight = (DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(22.5f)) / 2
    private var leftBackgroundView: ImageView? = null
    private var rightBackgroundView: ImageView? = null
    private var nameView: TextView? = null
    private var locationView: TextView? = null
    private var heatView: TextView? = null
    private var firstAvatarView: ImageView? = null
    private var secondAvatarView: ImageView? = null
    private var thirdAvatarView: ImageView? = null
    private var playView: BralefenPlayView? = null
    private var loadingView: ImageView? = null


    /**
     * Last feed passed to bindFeed; checkPlay reads its stream fields, so nothing can play until a
     * non-null feed has been bound.
     */
    private var feed: LiveFeed? = null

    init {
        initView(context)
    }

    override fun onPkSegmentClick(position: Int) {

    }

    /**
     * Flags shared by the setters and checkPlay: playback should run only while isPaused is false
     * and isVisibleFlag is true, and isPlaying records whether startPlay was issued.
     */
    private val isPaused = AtomicBoolean(false)
    private val isVisibleFlag = AtomicBoolean(false)
    private val isPlaying = AtomicBoolean(false)

    /**
     * This only records the flag; checkPlay applies it later in a launched main-dispatcher
     * coroutine, so playback changes after this call returns.
     */
    override fun setPaused(isPause: Boolean) {
        isPaused.set(isPause)
        checkPlay()
    }

    override fun setVideoVisible(isShow: Boolean, currentId: String) {
        isVisibleFlag.set(isShow)
        checkPlay()
    }

    /**
     * Game feeds with a non-empty title show the title. Every other feed, including a game without
     * a title, shows the author's verified name, and a missing author yields an empty string.
     */
    private fun getDisplayName(baseFeed: LiveFeed): String {
        val displayName = if (baseFeed.isGame() && (!baseFeed.title.isNullOrEmpty())) {
            baseFeed.title
        } else {
            baseFeed.author?.getVerifiedName(20)
        }
        return displayName ?: ""
    }

    private fun initView(context: Context) {
        val latOut = View.inflate(context, R.layout.view_feed_video_item, this)
        // The container is forced to itemHeight so the tile keeps its computed size whatever
        // height the layout file sets.
        latOut?.findViewById<FrameLayout>(R.id.video_container)?.layoutParams?.height = itemHeight
        leftBackgroundView = findViewById(R.id.left_background)
        rightBackgroundView = findViewById(R.id.right_background)
        nameView = findViewById(R.id.name_text)
        locationView = findViewById(R.id.location_text)
        heatView = findViewById(R.id.heat_text)
        firstAvatarView = findViewById(R.id.first_avatar)
        secondAvatarView = findViewById(R.id.second_avatar)
        thirdAvatarView = findViewById(R.id.third_avatar)
        loadingView = findViewById(R.id.loading_view)
        playView = findViewById(R.id.play_view)
        playView?.setPlayerType(4)
        playView?.setDisplayMode(0);
        playView?.setMute(true);
        // Previews play muted and stop at the end instead of looping.
        playView?.setLooping(false);
        // The listener only toggles the loading image: it is shown on error and when buffering
        // starts, and hidden once buffering stops or the first frame renders.
        playView?.setOnPlayStateListener(object : BralefenPlayView.OnPlayStateListener {
            override fun onCompletion() {
            }

            override fun onError(what: Int, extra: Int) {
                loadingView?.visibility = VISIBLE
            }

            override fun onVideoSizeChanged(width: Int, height: Int) {

            }

            override fun onProgress(total: Int, progress: Int) {

            }

            override fun onBufferingStart() {
                loadingView?.visibility = VISIBLE
            }

            override fun onBufferingStop() {
                loadingView?.visibility = GONE
            }

            override fun onRenderStart() {
                loadingView?.visibility = GONE
            }

            override fun onPrepared() {

            }

        })
    }

    /**
     * A null feed returns early and leaves the previous feed and views as they were. Only the
     * background on the side chosen by isLeft is touched, and an empty or null URL hides it
     * instead of loading.
     */
    fun bindFeed(feed: LiveFeed?, backGroundUrl: String?, isLeft: Boolean) {
        if (feed == null) {
            return
        }
        this.feed = feed
        if (isLeft) {
            leftBackgroundView?.let { view ->
                if (TextUtils.isEmpty(backGroundUrl)) {
                    view.visibility = GONE
                } else {
                    view.visibility = VISIBLE
                    GlideImageLoader.getInstance().loadImage(backGroundUrl, view, null, 0, 0)
                }
            }
        } else {
            rightBackgroundView?.let { view ->
                if (TextUtils.isEmpty(backGroundUrl)) {
                    view.visibility = GONE
                } else {
                    view.visibility = VISIBLE
                    GlideImageLoader.getInstance().loadImage(backGroundUrl, view, null, 0, 0)
                }

            }
        }

        // Text, heat and avatars are filled only for PKItemLiveFeed; other feed types get just the
        // background and the stored feed used for playback.
        if (feed is PKItemLiveFeed) {
            nameView?.text = getDisplayName(feed)
            locationView?.text = feed.locationText
            heatView?.typeface = GlobalFunctionsLite.getNumberTypeface()
            heatView?.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                resources.getInteger(StaggeredFeedR.integer.pk_heat_text_size).toFloat()
            )
            heatView?.text = formatHeat(feed.current_heat)
            // Slots map to indices 0, 1 and 2 of audienceAvatarList. A missing entry or a null
            // list makes that slot INVISIBLE, which keeps its layout space, so with two URLs the
            // first two show and the third stays blank.
            firstAvatarView?.let { imageView ->
                val audienceUrl: String? = feed.audienceAvatarList?.getOrNull(0)
                if (audienceUrl != null) {
                    imageView.visibility = VISIBLE
                    GlideImageLoader.getInstance().loadImage(audienceUrl, imageView)
                } else {
                    imageView.visibility = INVISIBLE
                }
            }

            secondAvatarView?.let { imageView ->
                val audienceUrl: String? = feed.audienceAvatarList?.getOrNull(1)
                if (audienceUrl != null) {
                    imageView.visibility = VISIBLE
                    GlideImageLoader.getInstance().loadImage(audienceUrl, imageView)
                } else {
                    imageView.visibility = INVISIBLE
                }
            }

            thirdAvatarView?.let { imageView ->
                val audienceUrl: String? = feed.audienceAvatarList?.getOrNull(2)
                if (audienceUrl != null) {
                    imageView.visibility = VISIBLE
                    GlideImageLoader.getInstance().loadImage(audienceUrl, imageView)
                } else {
                    imageView.visibility = INVISIBLE
                }
            }

            // The loading image doubles as the cover, filled from the feed's image so the tile
            // shows a picture while the stream is stopped or buffering.
            loadingView?.let { imageView ->
                GlideImageLoader.getInstance().loadImage(feed.image, imageView, null, 0, 0)
            }
        }
    }


    @OptIn(DelicateCoroutinesApi::class)
    private fun checkPlay() {
        // Runs on the main thread; the mutex serializes overlapping calls, and each run re-reads
        // the flags, so the latest paused/visible state decides whether to start or stop.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                playMutex.lock()
                try {
                    if (!isPaused.get() && isVisibleFlag.get()) {//needPlay
                        // Prevents restarting a stream that is already running when the flags are
                        // set again to the same values.
                        if (isPlaying.get()) {
                            return@launch
                        }
                        feed?.let {
                            // Feeds barred from list playback return without setting isPlaying, so
                            // a later call checks the feed again; a null feed likewise does
                            // nothing.
                            if (it.prohibit_play_in_list) {
                                return@launch
                            } else {
                                playView?.setLiveSource(it.sn, it.relay?.usign)
                                playView?.startPlay()
                                isPlaying.set(true)
                            }
                        }
                    } else {// needStop
                        // Stops only if a start was recorded, then shows the loading cover again
                        // over the video area.
                        if (isPlaying.get()) {
                            playView?.stopPlay()
                            withContext(Dispatchers.Main) {
                                loadingView?.visibility = VISIBLE
                            }
                            isPlaying.set(false)
                        }
                    }
                } finally {
                    playMutex.unlock()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Shared by all checkPlay coroutines. It is initialized after init runs, but init does not
     * reach checkPlay, so it exists before any call locks it.
     */
    private val playMutex = Mutex()

}
