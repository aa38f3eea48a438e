/*
 * Shows one hot-channel PK entry as two side-by-side halves, filling backgrounds, an icon, titles,
 * locations, heat values and up to three audience avatars per side from a PKListLiveFeed, and
 * running a muted, non-looping video in each half. bindFeed stores the feed and fills the views,
 * while playback is driven separately: setPaused and setVideoVisible update two shared flags and
 * then call checkPlay. checkPlay runs on a background coroutine under a Mutex and keeps a third
 * flag, played, so repeated calls start or stop the players once per change of state. A cover
 * image sits over each player and is shown or hidden from the player callbacks and when playback
 * stops. Clicks on either half's player or cover go to the holder's listener with index 0 for left
 * and 1 for right.
 */
package com.bralefen.home.channels.hot.pk

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.engine.glide.GlideImageLoader
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PKItemLiveFeed
import com.bralefen.bean.feed.PKListLiveFeed
import com.bralefen.feed.list.formatHeat
import com.bralefen.home.R
import com.bralefen.home.channels.hot.PKViewHolder
import com.bralefen.manager.ApiControlManager
import com.bralefen.play.BralefenPlayView
import com.bralefen.staggeredfeed.R as StaggeredFeedR
import com.bralefen.staggeredfeed.sub.pk.PkSegmentView
import com.bralefen.utils.DisplayUtils

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Acts as a PkVideoControler, so an owner can pause or hide playback, and as a
 * PkSegmentView.OnPkSegmentClickListener, so clicks on a half route through onPkSegmentClick;
 * listener has no default and must always be supplied.
 */
class PkFeedItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    private val listener: PKViewHolder.Listener
) : FrameLayout(context, attrs, defStyleAttr),
    PkSegmentView.OnPkSegmentClickListener, PkVideoControler {
    /**
     * Last feed accepted by bindFeed; checkPlay reads its entries for video sources and clicks
     * pass it to the listener, and it stays null until a non-null feed is bound.
     */
    private var pkFeed: PKListLiveFeed? = null
    private var leftBackgroundView: ImageView? = null
    private var rightBackgroundView: ImageView? = null
    private var pkIconView: ImageView? = null
    private var leftTitleView: TextView? = null
    private var rightTitleView: TextView? = null
    private var leftLocationView: TextView? = null
    private var rightLocationView: TextView? = null

    private var leftHeatView: TextView? = null
    private var rightHeatView: TextView? = null

    private var leftAvatarView1: ImageView? = null
    private var leftAvatarView2: ImageView? = null
    private var leftAvatarView3: ImageView? = null
    private var rightAvatarView1: ImageView? = null
    private var rightAvatarView2: ImageView? = null
    private var rightAvatarView3: ImageView? = null

    private var leftPlayView: BralefenPlayView? = null
    private var rightPlayView: BralefenPlayView? = null

    private var leftCoverView: ImageView? = null
    private var rightCoverView: ImageView? = null
    private var leftContainer: RelativeLayout? = null
    private var rightContainer: RelativeLayout? = null

    private var dividerView: View? = null

    private val tag: String = "PkFeedItemView"

    /**
     * Applied as the height of the root container in initViews; the value comes from
     * PKFeedDisPlayManager.getItemWidth().
     */
    private val itemHeight: Int = PKFeedDisPlayManager.getItemWidth()
    private val itemWidth: Int = DisplayUtils.dip2px(69f)

    /**
     * paused and shown are the two inputs checkPlay reads: players run only while paused is false
     * and shown is true, and since shown starts false nothing plays until setVideoVisible(true,
     * ...) is called.
     */
    val paused: AtomicBoolean = AtomicBoolean(false)
    val shown: AtomicBoolean = AtomicBoolean(false)

    private var leftVideoUrl: String =
        "https://static.example/redirects/Object.access/video/NDM4NjM1MjgxNjc2NTQ3ODkyNjcwMTc5MDEwMTgyMi5tcDQ="
    private var rightVideoUrl: String =
        "https://static.example/redirects/Object.access/video/NDM4NjM1MjgxNjY4NzU5NzQ5Mjk5OTg3Nzc0NTAubXA0"

    /**
     * True once startPlay has been issued and no stop has followed; checkPlay tests it inside the
     * lock so a second call in the same state neither restarts nor re-stops the players.
     */
    private val played: AtomicBoolean = AtomicBoolean(false)

    /**
     * Serialises checkPlay coroutines so a stop and a start launched close together cannot
     * interleave their flag reads and player calls.
     */
    private val mutex = Mutex()

    /**
     * A game entry with a non-empty title shows that title; any other entry shows the author's
     * verified name from getVerifiedName(20), or an empty string when there is no author.
     */
    private fun getDisplayName(baseFeed: LiveFeed): String {
        if (baseFeed.isGame && !baseFeed.title.isNullOrEmpty()) {
            return baseFeed.title
        }
        return baseFeed.author?.getVerifiedName(20) ?: ""
    }

    private fun initViews(context: Context) {
        // inflate attaches the layout to this FrameLayout, which is why the findViewById calls
        // below find the inflated children.
        val rootView = inflate(context, R.layout.pk_feed_item_view, this)
        rootView?.findViewById<FrameLayout?>(R.id.b)
            ?.layoutParams?.height = itemHeight

        leftBackgroundView = findViewById(R.id.J)
        rightBackgroundView = findViewById(R.id.K)

        pkIconView = findViewById(R.id.U)

        leftTitleView = findViewById(R.id.P0)
        rightTitleView = findViewById(R.id.T0)

        leftLocationView = findViewById(R.id.N0)
        rightLocationView = findViewById(R.id.R0)

        leftHeatView = findViewById(R.id.O0)
        rightHeatView = findViewById(R.id.S0)

        leftAvatarView1 = findViewById(R.id.M)
        leftAvatarView2 = findViewById(R.id.P)
        leftAvatarView3 = findViewById(R.id.S)

        rightAvatarView1 = findViewById(R.id.N)
        rightAvatarView2 = findViewById(R.id.Q)
        rightAvatarView3 = findViewById(R.id.T)

        leftContainer = findViewById(R.id.y0)
        rightContainer = findViewById(R.id.z0)
        leftCoverView = findViewById(R.id.A)
        leftPlayView = findViewById(R.id.h1)
        leftPlayView?.setRenderMode(4)
        // A click on the left player or its cover reports position 0.
        leftPlayView?.setOnClickListener {
            onPkSegmentClick(0)
        }
        leftCoverView?.setOnClickListener {
            onPkSegmentClick(0)
        }
        leftPlayView?.setPlayMode(0)
        leftPlayView?.setMuted(true)
        leftPlayView?.setLooping(false)
        // The left cover is shown while buffering and after an error, and hidden once rendering
        // starts or buffering ends; the other callbacks do nothing.
        leftPlayView?.setOnPlayStateListener(object : BralefenPlayView.OnPlayStateListener {
            override fun onPrepared() {
            }

            override fun onBufferingStart() {
                leftCoverView?.visibility = VISIBLE
            }

            override fun onBufferingStop() {
                leftCoverView?.visibility = GONE
            }

            override fun onError(
                what: Int,
                extra: Int
            ) {
                leftCoverView?.visibility = VISIBLE
            }

            override fun onRenderStart() {
                leftCoverView?.visibility = GONE
            }

            override fun onCompletion() {
            }

            override fun onProgress(
                total: Int,
                progress: Int
            ) {
            }

            override fun onVideoSizeChanged(
                width: Int,
                height: Int
            ) {

            }

        })

        rightCoverView = findViewById(R.id.B)
        rightPlayView = findViewById(R.id.i1)
        rightPlayView?.setPlayMode(0)
        rightPlayView?.setMuted(true)
        rightPlayView?.setLooping(false)
        rightPlayView?.setRenderMode(4)
        // A click on the right player or its cover reports position 1.
        rightPlayView?.setOnClickListener {
            onPkSegmentClick(1)
        }
        rightCoverView?.setOnClickListener {
            onPkSegmentClick(1)
        }
        // Same cover handling as the left half, applied to the right cover.
        rightPlayView?.setOnPlayStateListener(object : BralefenPlayView.OnPlayStateListener {
            override fun onPrepared() {
            }

            override fun onBufferingStart() {
                rightCoverView?.visibility = VISIBLE
            }

            override fun onBufferingStop() {
                rightCoverView?.visibility = GONE
            }

            override fun onError(
                what: Int,
                extra: Int
            ) {
                rightCoverView?.visibility = VISIBLE
            }

            override fun onRenderStart() {
                rightCoverView?.visibility = GONE
            }

            override fun onCompletion() {
            }

            override fun onProgress(
                total: Int,
                progress: Int
            ) {

            }

            override fun onVideoSizeChanged(
                width: Int,
                height: Int
            ) {

            }

        })

        dividerView = findViewById(R.id.f1)

        // Outline clipping of both containers is set only on API 33 or later with
        // ApiControlManager.isVideoOutlineEnabled() true, and the divider is then 5dp wide; in
        // every other case the divider is 45dp and nothing is clipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ApiControlManager.isVideoOutlineEnabled()) {
                dividerView?.layoutParams?.width = DisplayUtils.dip2px(5f)
                leftContainer?.outlineProvider = PkLeftVideoViewOutlineProvider()
                leftContainer?.clipToOutline = true
                rightContainer?.outlineProvider = PkRightVideoViewOutlineProvider()
                rightContainer?.clipToOutline = true
            } else {
                dividerView?.layoutParams?.width = DisplayUtils.dip2px(45f)
            }
        } else {
            dividerView?.layoutParams?.width = DisplayUtils.dip2px(45f)
        }
    }

    init {
        initViews(context)
    }

    /**
     * Records the pause state and re-evaluates playback; calling it again with the same value
     * changes nothing because checkPlay checks played.
     */
    override fun setPaused(isPause: Boolean) {
        paused.set(isPause)
        checkPlay()
    }

    /**
     * currentId is not used; only the shown state matters.
     */
    override fun setVideoVisible(isShow: Boolean, currentId: String) {
        shown.set(isShow)
        checkPlay()
    }

    /**
     * A null feed is ignored and the previous content stays. Binding does not call checkPlay, so
     * the new entries' videos start only on a later setPaused or setVideoVisible call that finds
     * played false.
     */
    fun bindFeed(feed: PKListLiveFeed?) {
        if (feed == null) {
            return
        }
        this.pkFeed = feed
        leftBackgroundView?.apply {
            // An empty or null background URL hides the view instead of leaving an earlier image
            // visible.
            if (TextUtils.isEmpty(feed.pkBackgroundLeft)) {
                visibility = GONE
            } else {
                visibility = VISIBLE
                GlideImageLoader.getInstance().loadImage(
                    feed.pkBackgroundLeft,
                    this,
                    null,
                    0,
                    0
                )
            }
        }
        rightBackgroundView?.apply {
            if (TextUtils.isEmpty(feed.pkBackgroundRight)) {
                visibility = GONE
            } else {
                visibility = VISIBLE
                GlideImageLoader.getInstance().loadImage(
                    feed.pkBackgroundRight,
                    this,
                    null,
                    0,
                    0
                )
            }
        }
        pkIconView?.apply {
            if (TextUtils.isEmpty(feed.pkIcon)) {
                visibility = GONE
            } else {
                visibility = VISIBLE
                GlideImageLoader.getInstance().loadImage(
                    feed.pkIcon,
                    this,
                    null,
                    0,
                    0
                )
            }
        }
        val feeds = feed.pkFeeds
        // With fewer than two entries the method returns after the backgrounds and icon, so
        // titles, heat, avatars and covers keep whatever an earlier bind set.
        if (feeds == null || feeds.size < 2) {
            return
        }
        val imageUrls = arrayOfNulls<String>(2)
        for (i in 0 until 2) {
            val baseFeed = feeds[i]
            // An entry that is not a PKItemLiveFeed is skipped, leaving that half's text and
            // images from the earlier bind.
            if (baseFeed is PKItemLiveFeed) {
                imageUrls[i] = baseFeed.image
                if (i == 0) {
                    leftTitleView?.text = getDisplayName(baseFeed)
                    leftLocationView?.text = baseFeed.locationText
                    leftHeatView?.typeface = GlobalFunctionsLite.getNumberTypeface()
                    // The integer resource is read as a size in sp.
                    leftHeatView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, resources.getInteger(StaggeredFeedR.integer.pk_heat_text_size).toFloat())
                    leftHeatView?.text = formatHeat(baseFeed.current_heat)

                    leftAvatarView1?.apply {
                        // getOrNull fills the avatar slots in list order: with two avatars, slots
                        // 1 and 2 load images and slot 3 becomes INVISIBLE, which keeps its space
                        // in the layout unlike GONE.
                        val avatar = baseFeed.audienceAvatarList?.getOrNull(0)
                        if (avatar == null) {
                            visibility = INVISIBLE
                        } else {
                            visibility = VISIBLE
                            GlideImageLoader.getInstance().loadImage(avatar, this)
                        }
                    }
                    leftAvatarView2?.apply {
                        val avatar = baseFeed.audienceAvatarList?.getOrNull(1)
                        if (avatar == null) {
                            visibility = INVISIBLE
                        } else {
                            visibility = VISIBLE
                            GlideImageLoader.getInstance().loadImage(avatar, this)
                        }
                    }
                    leftAvatarView3?.apply {
                        val avatar = baseFeed.audienceAvatarList?.getOrNull(2)
                        if (avatar == null) {
                            visibility = INVISIBLE
                        } else {
                            visibility = VISIBLE
                            GlideImageLoader.getInstance().loadImage(avatar, this)
                        }
                    }
                    // The cover uses the entry's image and stays over the player until rendering
                    // starts or buffering ends.
                    leftCoverView?.apply {
                        GlideImageLoader.getInstance().loadImage(baseFeed.image, this, null, 0, 0)
                    }
                } else {
                    rightTitleView?.text = getDisplayName(baseFeed)
                    rightLocationView?.text = baseFeed.locationText
                    rightHeatView?.typeface = GlobalFunctionsLite.getNumberTypeface()
                    rightHeatView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, resources.getInteger(StaggeredFeedR.integer.pk_heat_text_size).toFloat())
                    rightHeatView?.text = formatHeat(baseFeed.current_heat)
                    rightAvatarView1?.apply {
                        val avatar = baseFeed.audienceAvatarList?.getOrNull(0)
                        if (avatar == null) {
                            visibility = INVISIBLE
                        } else {
                            visibility = VISIBLE
                            GlideImageLoader.getInstance().loadImage(avatar, this)
                        }
                    }
                    rightAvatarView2?.apply {
                        val avatar = baseFeed.audienceAvatarList?.getOrNull(1)
                        if (avatar == null) {
                            visibility = INVISIBLE
                        } else {
                            visibility = VISIBLE
                            GlideImageLoader.getInstance().loadImage(avatar, this)
                        }
                    }
                    rightAvatarView3?.apply {
                        val avatar = baseFeed.audienceAvatarList?.getOrNull(2)
                        if (avatar == null) {
                            visibility = INVISIBLE
                        } else {
                            visibility = VISIBLE
                            GlideImageLoader.getInstance().loadImage(avatar, this)
                        }
                    }
                    rightCoverView?.apply {
                        GlideImageLoader.getInstance().loadImage(baseFeed.image, this, null, 0, 0)
                    }
                }
            }
        }
    }

    // Plays both streams while not paused and shown; otherwise stops them and shows the covers again.
    private fun checkPlay() {
        // The lock and player calls run on Dispatchers.Default; only the cover visibility change
        // switches to Main.
        GlobalScope.launch(Dispatchers.Default) {
            try {
                mutex.withLock {
                    // Not playable: stop both players and re-show the covers, but only if they
                    // were started, so an idle view is left alone. return@launch leaves withLock,
                    // which still releases the lock.
                    if (paused.get() || !shown.get()) {
                        if (played.get()) {
                            leftPlayView?.stopPlay()
                            rightPlayView?.stopPlay()
                            withContext(Dispatchers.Main) {
                                leftCoverView?.visibility = VISIBLE
                                rightCoverView?.visibility = VISIBLE
                            }
                            played.set(false)
                        }
                        return@launch
                    }
                    // Already started for the current state, so there is nothing more to do.
                    if (played.get()) {
                        return@launch
                    }
                    // With no feed bound, the coroutine returns without setting played, so a later
                    // call after bindFeed can still start playback.
                    val feeds = pkFeed?.pkFeeds ?: return@launch
                    // The right player is started before the left; each side is skipped when its
                    // entry is missing or has prohibit_play_in_list set. For example, a single
                    // entry starts only the left player, and played becomes true even when neither
                    // side was started.
                    if (feeds.size > 1 && !feeds[1].prohibit_play_in_list) {
                        rightPlayView?.setVideoSource(feeds[1].getSn(), feeds[1].relay?.getUsign())
                        rightPlayView?.startPlay()
                    }
                    if (feeds.size > 0 && !feeds[0].prohibit_play_in_list) {
                        leftPlayView?.setVideoSource(feeds[0].getSn(), feeds[0].relay?.getUsign())
                        leftPlayView?.startPlay()
                    }
                    played.set(true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * position is 0 for the left half and 1 for the right, and pkFeed is still null when no feed
     * has been bound.
     */
    override fun onPkSegmentClick(position: Int) {
        listener.onPkFeedClick(this, pkFeed, position)
    }
}
