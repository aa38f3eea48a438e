/*
 * Shows a horizontally snapping, looping strip of live audio feeds with a title, a reason line, a
 * voice toggle and buttons. It keeps the inherited player aimed at whichever item has settled into
 * place. bindFeed does the setup: it stops playback, restores the voice setting, fills the header
 * through bindInfo, builds the rotated list through bindFeedList and points the player at the
 * first feed through bindItemFeed. After that, the scroll listener updates selectedPosition,
 * currentFeed, the reason line and the player each time scrolling goes idle, then reports
 * exposure. The voice switch, the stored voice preference and mini-window EventBus events together
 * decide muting and the icon animation.
 */
package com.bralefen.staggeredfeed.sub.audio.bandstand

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Animatable
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.engine.glide.GlideImageLoader
import com.bralefen.bean.exposure
import com.bralefen.bean.feed.BandstandInfoBean
import com.bralefen.bean.feed.BandstandItemLiveFeed
import com.bralefen.bean.feed.BandstandListLiveFeed
import com.bralefen.env.AppConstants
import com.bralefen.feeds.ConstraintLayoutWithPlayView
import com.bralefen.feeds.R
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.jump.JumpActivityUtils
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.minisizewatch.MinisizeActionRemove
import com.bralefen.minisizewatch.MinisizeWatchInfo
import com.bralefen.staggeredfeed.sub.audio.LiveFeedViewHolder
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

class BandstandView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayoutWithPlayView(context, attrs, defStyleAttr), View.OnClickListener, View.OnTouchListener {

    companion object {
        /**
         * Returns early unless the switch is pressed, so changes set from code (bindFeed, the
         * event handlers) neither mute, report nor persist; only user taps do. Checked means sound
         * on, so setMute receives the inverse.
         */
        private fun onVoiceToggled(self: BandstandView, buttonView: CompoundButton, isChecked: Boolean) {
            if (!buttonView.isPressed) return
            self.setMute(!isChecked)
            FinderEventsManager.reportBandstandEvent(if (isChecked) "voice_open" else "voice_shut")

            val drawable = self.voiceIcon?.drawable
            val anim = drawable as? Animatable
            anim?.let { a ->
                if (isChecked) a.start() else a.stop()
            }
            // voiceState is kept in memory for the MinisizeActionRemove handler and persisted for
            // the next bindFeed, both as 1 for on and 0 for off.
            self.voiceState = if (isChecked) 1 else 0
            PreferenceManagerLite.setBandstandVoiceConfig(if (isChecked) 1 else 0)
        }

        /**
         * Twice 10dp; computeEdgeOffset subtracts it from the screen width to get the content
         * width.
         */
        private fun computeItemSpacing(): Int = DisplayUtils.dp2px(10f) * 2
        private fun createSnapHelper(): LinearSnapHelper = LinearSnapHelper()
        private fun computeEdgeOffset(self: BandstandView): Int = DisplayUtils.getScreenWidth() - self.itemSpacing

        private fun triggerExposure(self: BandstandView) = self.processExposure()
    }

    var reasonImage: ImageView? = null
        private set
    private var voiceIcon: ImageView? = null
    private var titleView: TextView? = null
    var voiceSwitch: CheckBox? = null
        private set
    private var moreView: TextView? = null
    var reasonView: TextView? = null
        private set
    var recyclerView: RecyclerView? = null
        private set
    private var goButton: TextView? = null
    private var secondaryImage: ImageView? = null

    val feedItems = ArrayList<BandstandItemLiveFeed>()
    private var adapter: BandstandFMAdapter? = null

    var listFeed: BandstandListLiveFeed? = null
        private set
    var title: String? = null
        private set
    var itemClickListener: LiveFeedViewHolder.Listener? = null
        private set
    var firstSource: String? = null
    private var rankName: String? = null
    var selectedPosition: Int = 0
    var currentFeed: BandstandItemLiveFeed? = null

    val itemSpacing: Int by lazy { computeItemSpacing() }
    /**
     * Lazy and first read in init by addView. For example, if dp2px(10f) is 30 on a 1080px screen,
     * itemSpacing is 60 and edgeOffset is 1020.
     */
    val edgeOffset: Int by lazy { computeEdgeOffset(this) }

    private var layoutManager: LinearLayoutManager? = null
    val snapHelper: LinearSnapHelper by lazy { createSnapHelper() }
    var scrollOffset = 0
    var vibrator: Vibrator? = null
        private set
    var lastVibratePosition = 0
    /**
     * -1 until bindFeed assigns the saved or feed-provided value.
     */
    private var voiceState: Int = -1
    /**
     * processExposure does nothing while this is false; setExposureEnabled toggles it.
     */
    private var exposureEnabled = false
    var touching: Boolean = false
        private set
    /**
     * Cleared by the first completed non-pre-layout pass, which triggers one exposure check.
     */
    var needsInitialScroll = true

    private val checkedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        onVoiceToggled(this@BandstandView, buttonView, isChecked)
    }

    init {
        val content = View.inflate(context, R.layout.layout_bandstand_view, null)
        // The inflated content is added at edgeOffset width, leaving itemSpacing of the screen
        // width outside it.
        addView(content, edgeOffset, ViewGroup.LayoutParams.WRAP_CONTENT)
        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

        val root = findViewById<View>(R.id.layout_play_container) as ViewGroup
        // Gives the inherited player the container it plays into.
        setPlayContainer(root)

        reasonImage = findViewById(R.id.iv_reason)
        voiceIcon = findViewById(R.id.iv_voice)

        titleView = findViewById(R.id.tv_title)
        voiceSwitch = findViewById(R.id.cb_voice)
        voiceSwitch?.visibility = View.VISIBLE
        moreView = findViewById(R.id.tv_more)
        goButton = findViewById(R.id.tv_go)
        reasonView = findViewById(R.id.tv_reason)
        secondaryImage = findViewById(R.id.iv_secondary)

        recyclerView = findViewById<RecyclerView>(R.id.rv_fm)?.apply { setFocusableInTouchMode(false) }

        reasonView?.setOnClickListener(this)
        goButton?.setOnClickListener(this)
        voiceIcon?.setOnClickListener(this)
        voiceSwitch?.setOnCheckedChangeListener(checkedChangeListener)

        layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                super.onLayoutCompleted(state)
                // Pre-layout passes are skipped because their item positions are not final.
                if (needsInitialScroll && !state.isPreLayout) {
                    needsInitialScroll = false
                    triggerExposure(this@BandstandView)
                }
            }
        }
        recyclerView?.layoutManager = layoutManager
        recyclerView?.setOnTouchListener(this)

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lm = this@BandstandView.recyclerView?.layoutManager as LinearLayoutManager
                    // Prefers the last fully visible position if above 0, then the first fully
                    // visible one if above 0, otherwise 0.
                    val pos = if (lm.findLastCompletelyVisibleItemPosition() > 0) {
                        lm.findLastCompletelyVisibleItemPosition()
                    } else if (lm.findFirstCompletelyVisibleItemPosition() > 0) {
                        lm.findFirstCompletelyVisibleItemPosition()
                    } else 0
                    // Maps the large adapter position back into feedItems; with 4 items, position
                    // 1002 gives index 2.
                    val indexed = pos % feedItems.size
                    // Stores the index minus one, floored at 0: index 3 stores 2, and index 0
                    // stores 0. bindFeedList adds this to its start position on the next bind.
                    listFeed?.lastFMListPosition = if (indexed < 1) 0 else indexed - 1

                    reasonView?.let { rv -> rv.text = feedItems[indexed].feed?.feed?.reason }
                    feedItems[indexed].feed?.feed?.reason_color_value?.let {
                        GlideImageLoader.getInstance().loadImage(it, reasonImage!!, null, -1, -1, -1, -1)
                    }

                    selectedPosition = indexed
                    currentFeed = feedItems[indexed]

                    // Only restart playback when the snapped item is not the one already playing
                    if (!isPlaying() || !TextUtils.equals(getPlaySn(), feedItems[indexed].getSn()) || !TextUtils.equals(getPlayUsign(), feedItems[indexed].relay?.getUsign())) {
                        // Loads the settled item's stream details into the player before
                        // startPlay.
                        setPlaySn(feedItems[indexed].getSn())
                        setPlayUsign(feedItems[indexed].relay?.getUsign())
                        setPullUrl(feedItems[indexed].getPull_url())
                        setEncode(feedItems[indexed].getEncode())
                        startPlay()
                    }
                    // Exposure is re-checked after every settle, whether or not playback
                    // restarted.
                    triggerExposure(this@BandstandView)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Accumulates horizontal travel since the last touch reset in onTouch.
                scrollOffset += dx
                // Gives a haptic tick for each 15px of travel while a finger is moving. From 0,
                // offsets 7 and then 16 vibrate once at 16, and the next tick needs 31 or more, or
                // 1 or less.
                if (abs(scrollOffset - lastVibratePosition) >= 15 && touching) {
                    // VibrationEffect needs API 26; older devices use the duration-only call. The
                    // amplitude 100 falls within the 1 to 255 range.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator?.vibrate(VibrationEffect.createOneShot(50L, 100))
                    } else {
                        vibrator?.vibrate(50L)
                    }
                    lastVibratePosition = scrollOffset
                }
            }
        })

        moreView?.setOnClickListener(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with unregister in onDetachedFromWindow, so events arrive only while the view is
        // attached.
        EventBusManager.getInstance().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBusManager.getInstance().unregister(this)
    }

    private fun processExposure() {
        if (!exposureEnabled) return
        // The work is queued on the main dispatcher, so positions are read after the current
        // main-thread work. Any exception, such as from the cast or the indexing, is logged and
        // dropped.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val lm = recyclerView?.layoutManager as LinearLayoutManager
                val pos = if (lm.findLastCompletelyVisibleItemPosition() > 0) {
                    lm.findLastCompletelyVisibleItemPosition()
                } else if (lm.findFirstCompletelyVisibleItemPosition() > 0) {
                    lm.findFirstCompletelyVisibleItemPosition()
                } else 0
                val indexed = pos % feedItems.size
                reportExposureAt(indexed)
            } catch (e: Exception) {
                Log.w("BandstandView", "processExposure failed", e)
            }
        }
    }

    /**
     * Indexes the adapter's list, not feedItems; a null position or missing item returns quietly.
     * Both reporting calls run only when the item allows reporting.
     */
    fun reportExposureAt(position: Int?) {
        val idx = position ?: return
        val item = adapter?.items?.get(idx) ?: return
        if (item.isAllowReport()) {
            item.reportExposure()
            item.exposure()
        }
    }

    /**
     * Enabling runs a check at once, so the item already on screen is reported without waiting for
     * a scroll.
     */
    fun setExposureEnabled(show: Boolean) {
        exposureEnabled = show
        processExposure()
    }

    /**
     * A null feed falls back to feedItems[0], and indexOf returning -1 is clamped to 0. The 10px
     * smooth scroll moves the list so the scroll listener runs on it.
     */
    private fun bindItemFeed(bandstandFeed: BandstandItemLiveFeed?) {
        val feed = bandstandFeed?.feed?.feed
        reasonView?.text = feed?.reason
        feed?.reason_color_value?.let { GlideImageLoader.getInstance().loadImage(it, reasonImage!!) }
        recyclerView?.smoothScrollBy(-10, 0)
        selectedPosition = feedItems.indexOf(bandstandFeed ?: feedItems[0]).coerceAtLeast(0)
        currentFeed = feedItems[selectedPosition]

        // Only configures the player; nothing here calls startPlay.
        setPlaySn(bandstandFeed?.getSn())
        setPlayUsign(bandstandFeed?.relay?.getUsign())
        setPullUrl(bandstandFeed?.getPull_url())
        setEncode(bandstandFeed?.getEncode())
    }

    fun bindInfo(bandstandInfoBean: BandstandInfoBean) {
        title = bandstandInfoBean.title
        titleView?.text = bandstandInfoBean.title

        rankName = bandstandInfoBean.rank_name
        // The more link shows only when a rank name exists, and onClick passes that name on when
        // opening the rank page.
        moreView?.visibility = if (rankName.isNullOrEmpty()) View.GONE else View.VISIBLE
        goButton?.text = bandstandInfoBean.button_name

        // The voice icon animates from the start only if the switch is already checked.
        voiceIcon?.let { GlideImageLoader.getInstance().loadResImage(R.drawable.bandstand_voice_playing, it, autoPlay = voiceSwitch?.isChecked() == true) }
    }

    fun bindFeed(feed: BandstandListLiveFeed, listener: LiveFeedViewHolder.Listener?) {
        // Stops and resets the player before rebinding, so the previous stream does not keep
        // playing under new data.
        stopPlay()
        resetPlay()

        listFeed = feed
        val savedVoice = PreferenceManagerLite.getBandstandVoiceConfig()
        // A saved preference wins; -1 means nothing is saved, so the feed's is_pull_flow decides.
        voiceState = if (savedVoice == -1) feed.attr.is_pull_flow else savedVoice
        // This is set from code, so onVoiceToggled ignores it. The switch is on only when
        // voiceState is 1 and auto voice is not disabled.
        voiceSwitch?.isChecked = (voiceState == 1 && !AppConstants.disableAutoVoice)

        bindInfo(feed.attr)
        bindFeedList(feed.feed_data, listener)
        // feed_data[0] is the original first item, which sits at index 1 of feedItems after the
        // rotation.
        bindItemFeed(feed.feed_data[0])
    }

    fun bindFeedList(feedList: List<BandstandItemLiveFeed>, listener: LiveFeedViewHolder.Listener?) {
        // The last item is moved to the front so the first real item sits in the middle of the ring
        feedItems.apply {
            // Rotates the list so that [A, B, C] becomes [C, A, B].
            clear()
            add(feedList[feedList.lastIndex])
            addAll(feedList.subList(0, feedList.lastIndex))
        }
        adapter = BandstandFMAdapter(context, feedItems, fmItemClickListener)
        recyclerView?.adapter = adapter
        // snapHelper is a single lazy instance, reattached on every bind.
        snapHelper.attachToRecyclerView(recyclerView)

        // Start far from position 0 so the list can be scrolled endlessly in both directions
        val initialIndex = 1000 - 1000 % feedItems.size
        (recyclerView?.layoutManager as? LinearLayoutManager)?.let { lm ->
            if (listFeed == null || listFeed!!.lastFMListPosition == 0) {
                // initialIndex is 1000 rounded down to a multiple of the list size, so it maps to
                // feedItems[0]. With 3 items it is 999, and a stored lastFMListPosition of 2
                // scrolls to 1001, which is index 2.
                lm.scrollToPosition(initialIndex)
            } else {
                lm.scrollToPosition(initialIndex + listFeed!!.lastFMListPosition)
            }
        }
        itemClickListener = listener
    }

    override fun onClick(view: View?) {
        if (view == moreView) {
            // Logged-out users are sent to login, and only when the context is an Activity.
            if (UserUtilsLite.isLogin()) {
                FinderEventsManager.reportMusicEvent("music_more")
                ARouter.getInstance().build("/activity/partyroom")
                    .withString("key_rank_name", rankName)
                    .withString("first_source", firstSource)
                    .withString("second_source", "更多")
                    .navigation()
            } else {
                (context as? Activity)?.let { JumpActivityUtils.jumpToLogin(it) }
            }
        } else if (view == goButton) {
            // The go event is reported only when a current feed exists to open.
            currentFeed?.let { feed ->
                itemClickListener?.onFeedClick(view!!, selectedPosition, feed, title)
                FinderEventsManager.reportBandstandEvent("go_now")
            }
        } else if (view == reasonView || view == voiceIcon) {
            currentFeed?.let { feed ->
                itemClickListener?.onFeedClick(view!!, selectedPosition, feed, title)
            }
        }
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (event?.actionMasked) {
            // Every down, up, cancel or pointer change resets the vibration counters and cancels
            // vibration. Only MOVE sets touching.
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_POINTER_DOWN,
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_UP -> {
                lastVibratePosition = 0
                scrollOffset = 0
                vibrator?.cancel()
                touching = false
            }
            MotionEvent.ACTION_MOVE -> touching = true
        }
        // Returning false leaves the event for the RecyclerView's own scrolling.
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(info: MinisizeWatchInfo) {
        "--onEventMainThread--MinisizeWatchInfo state:" + info.getState()
        // Mini-window state 1 mutes and unchecks the switch but leaves voiceState untouched, so it
        // can be restored later.
        if (info.getState() == 1 && voiceSwitch?.isChecked == true) {
            voiceSwitch?.isChecked = false
            setMute(true)
        }

        val anim = voiceIcon?.drawable as? Animatable
        anim?.let { a ->
            if (voiceSwitch?.isChecked == true) a.start() else a.stop()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(minisize: MinisizeActionRemove) {
        // Restores sound from voiceState only if the switch is currently off.
        if (voiceSwitch?.isChecked == false) {
            val shouldBeEnabled = voiceState == 1
            voiceSwitch?.isChecked = shouldBeEnabled
            setMute(!shouldBeEnabled)
        }

        val anim = voiceIcon?.drawable as? Animatable
        anim?.let { a ->
            if (voiceSwitch?.isChecked == true) a.start() else a.stop()
        }
    }

    /**
     * Declared after init, so it is still null while init runs; only bindFeedList reads it.
     * Adapter item clicks are forwarded with the adapter position.
     */
    private val fmItemClickListener = object : BandstandFMAdapter.OnClickFMItemListener {
        override fun onItemClick(view: View, position: Int, fmFeed: BandstandItemLiveFeed) {
            itemClickListener?.onFeedClick(view, position, fmFeed, title)
        }
    }
}
