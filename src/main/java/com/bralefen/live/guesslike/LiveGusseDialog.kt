package com.bralefen.live.guesslike

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aspsine.swipetoloadlayout.SwipeTrigger
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.baseui.R as BaseUiR
import com.bralefen.base.CustomBaseDialog
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.DispatchChannelInfo
import com.bralefen.detail.floatwindow.WatchesLiveFloatWindowHelper
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.detail.watch.toLiveWatch
import com.bralefen.immerse.marginWindowInsets
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.statistic2.DisplayStatisticRouter
import com.bralefen.resources.utils.Resource
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

class LiveGusseDialog(context: Context?, liveId: String?, watchStartTime: Long,
                      dci: DispatchChannelInfo?, channelLoadHelper: LiveChannelDataLoader.ChannelLoadHelper?, private val toNewWatch: Boolean)
    : CustomBaseDialog(context, BaseUiR.style.CustomDialog) {

    private var liveId: String? = null
    private var watchStartTime = 0L

    private var stateListener: StateGetListener? = null

    private var contentView: View? = null
    private var touchLayout: TouchAwareRelativeLayout? = null
    private var headerView: View? = null

    var isClosing = false
        private set

    private var closeView: View? = null
    private var gestureView: View? = null
    private var touchX = 0
    private var touchY = 0
    private var swipeDistance = 200
    private var touchMoved = AtomicBoolean(false)
    private var touchStartX = 0f

    private var touchActive = false

    private var publicRoom = false

    private var recyclerWrapper: LiveGuessLikeRecyclerViewWrapper<LiveGuessLikeDataLoader.LiveFeedDataWithFollow, List<LiveFeed>>? = null
    private var adapter: LiveGuessLikeAdapter? = null
    private var gridManager: RecyclerListViewWrapper<LiveGuessLikeDataLoader.LiveFeedDataWithFollow, List<LiveFeed>>.CleverLoadingGridManager? = null
    private val itemDecoration: RecyclerView.ItemDecoration = LikeGuessGridItemDecoration()
    private val dataLoader = LiveGuessLikeDataLoader("", GuessLikeLoadCallback(this))

    private var dismissOffset = (DisplayUtils.getScreenHeight() * 0.15f).toInt()

    private val statisticRouter = DisplayStatisticRouter

    interface StateGetListener {
        fun onDismiss()
        fun isConnecting(): Boolean
        // Called by the legacy room (LiveBase) under these names.
        fun isPRoomActive(): Boolean { return false }
        fun isActive(): Boolean { return false }
    }

    /** The legacy room's dialog: watched from now, opening rooms in the same screen. */
    constructor(context: Context?, liveId: String?, dci: DispatchChannelInfo?,
                channelLoadHelper: LiveChannelDataLoader.ChannelLoadHelper?)
            : this(context, liveId, System.currentTimeMillis(), dci, channelLoadHelper, false)

    init {
        setContentView(R.layout.dialog_live_guess_like)
        // liveId must be set before initView, which reads it to start the first load.
        setLiveInfo(liveId, watchStartTime)
        // Registered here and unregistered when the list detaches from the window.
        statisticRouter.register("dislay_more_tag", true)
        initView(channelLoadHelper)
    }

    /**
     * Returns "" for positions out of range and for items that are not LikeFeedGrid, so the
     * statistic calls always get a non-null tag.
     */
    private fun getTjdotAt(position: Int): String {
        val items = getItems()
        if (items != null && position >= 0 && position < items.size) {
            val item = items[position]
            item?.let {
                if (it is LikeFeedGrid) it else null
            }?.let {
                return it.feed.tjdot ?: ""
            }
        }
        return ""
    }

    private fun prefixTag(tagStr: String): String {
        return "liveguess$tagStr"
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView(channelLoadHelper: LiveChannelDataLoader.ChannelLoadHelper?) {
        // Overrides the default 200 with a quarter of the screen width.
        swipeDistance = DisplayUtils.getScreenWidth() / 4
        touchLayout = findViewById<TouchAwareRelativeLayout>(R.id.touch_aware_layout)
        touchLayout?.setListener(object : TouchAwareRelativeLayout.OnDispatchTouchEvent {
            override fun onDispatchTouchEvent(ev: MotionEvent) {
                touchActive = true
            }
        })
        touchLayout?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                touchActive = true
                when (event.action) {
                    // Returning true on ACTION_DOWN is what makes MOVE and UP arrive here. Any
                    // move or lift on this layout then dismisses the dialog.
                    MotionEvent.ACTION_DOWN -> {
                        touchStartX = event.x
                        return true
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
                        dismiss()
                        return true
                    }
                }
                return false
            }
        })
        contentView = findViewById(R.id.content_layout)

        headerView = findViewById(R.id.header_layout)
        // Top padding follows the window insets, because the window is laid out without limits
        // under the status bar.
        headerView?.setPadding(Resource.dp2px(10), marginWindowInsets(), Resource.dp2px(10), 0)
        headerView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                touchActive = true
                return if (headerView == null) {
                    false
                } else {
                    // isSwipeEnabled() always returns false, so the header never consumes its
                    // touches and they pass on to the views below.
                    isSwipeEnabled()
                }
            }
        })

        closeView = findViewById(R.id.close_view)
        closeView?.setOnClickListener { dismiss() }

        UserUtilsLite.getUid()

        gestureView = findViewById(R.id.gesture_view)
        gestureView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                // Every press sets touchMoved back to true. A false from onCanCloseChanged
                // therefore only blocks swipe-to-close until the next ACTION_DOWN.
                if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                    setTouchX(event.x.toInt())
                    setTouchY(event.y.toInt())
                    getTouchMoved().set(true)
                }
                if (event != null && event.action == MotionEvent.ACTION_UP) {
                    // Closes only on a mostly horizontal swipe to the right longer than
                    // swipeDistance. For example, on a 1080 px wide screen the threshold is 270
                    // px: going down at x=20 and up at x=300 (dx 280) closes the dialog if |dy| <
                    // 280.
                    if (getTouchMoved().get() && Math.abs(event.x - getTouchX()) > Math.abs(event.y - getTouchY())) {
                        if (event.x - getTouchX() > getSwipeDistance()) {
                            dismiss()
                            return true
                        }
                    }
                }

                // Any gesture that does not close the dialog is passed on to the list so it can
                // still scroll. This listener consumes every event.
                getRecyclerWrapper()?.dispatchTouchEvent(event)

                return true
            }

        })

        recyclerWrapper = findViewById(BaseUiR.id.guess_like_recycler_wrapper)
        recyclerWrapper?.let {

            val context = it.context
            val listener = object : LiveGuessLikeAdapter.Listener {
                override fun onItemClick(view: View, position: Int, liveFeed: LiveGuessLikeItem) {
                    try {
                        if (liveFeed is LikeFeedGrid) {
                            val relateId = liveFeed.feed.relateid
                            if (relateId != null) {
                                val liveFeedData: LiveFeedData? = if (liveFeed.isFollow) {
                                    findFollowData(relateId)
                                } else {
                                    findSuggestData(relateId)
                                }
                                if (liveFeedData != null) {
                                    openWatchList(view, "suggest", liveFeedData.position, liveFeed.feed, dataLoader.offset.toString(), liveFeedData.feeds, liveFeed.title)
                                }
                            }
                        } else if (liveFeed is MyFollowItem) {
                            val list = liveFeed.data.list
                            list?.let {
                                openWatchList(view, "follow", position, it[position], dataLoader.offset.toString(), it, liveFeed.data.title)
                            }
                        } else if (liveFeed is PlatformSuggestItem) {
                            val list = liveFeed.data.list
                            list?.let {
                                openWatchList(view, "follow", position, it[position], dataLoader.offset.toString(), it, liveFeed.data.title)
                            }
                        }
                    } catch (e: Throwable) {
                        LogManager.getInstance().logThrowable(TAG, e)
                    }
                }

                override fun onCanCloseChanged(canClose: Boolean) {
                    touchMoved.set(canClose)
                }

                override fun onItemChildClick(view: View, position: Int) {

                }
            }
            //统计
            val appearListener = object : LiveGuessLikeAdapter.ViewAppearListener {
                override fun onViewAppear(position: Int) {
                    val tjdot = getTjdotAt(position)
                    statisticRouter.onItemAttached("dislay_more_tag", tjdot)
                }

                override fun onViewDisappear(position: Int) {
                    val tjdot = getTjdotAt(position)
                    statisticRouter.onItemDetached("dislay_more_tag", tjdot)
                }
            }
            adapter = LiveGuessLikeAdapter(it, context, listener, appearListener)


            // Two-column grid. Every other item type takes one column.
            val manager = it.CleverLoadingGridManager(it.context, 2, it.recyclerView)
            manager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                // these item types take the whole row
                override fun getSpanSize(position: Int): Int {
                    var type = adapter?.getItemViewType(position)
                    return if (type == Int.MAX_VALUE || type == 5
                            || type == 4 || type == 3)
                        2
                    else 1
                }
            })
            gridManager = manager
            it.setup(manager, adapter, dataLoader, itemDecoration)

            it.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewDetachedFromWindow(v: View) {
                    DisplayStatisticRouter.unregister("dislay_more_tag")
                }

                override fun onViewAttachedToWindow(v: View) {

                }
            })

            it.setScrollToTopRunnable(Runnable { scrollToTop(it) })
            it.setListener(object : RecyclerListViewWrapper.Listener {
                override fun onErrorViewRefreshClick(v: View) {
                    it.refresh(false, false)
                }

                override fun onEmptyViewJumpClick(v: View) {

                }
            })
            it.swipeLayout.setBackgroundColor(Color.TRANSPARENT)
            it.setSwipeTrigger(object : SwipeTrigger {
                override fun onRelease() {
                    it.swipeLayout?.parent?.requestDisallowInterceptTouchEvent(false)
                }

                // While the pull-to-refresh is being dragged, the parents are asked not to
                // intercept, so the dialog's own swipe handling cannot take the gesture. Release,
                // complete and reset hand interception back.
                override fun onMove(y: Int, isComplete: Boolean, automatic: Boolean) {
                    it.swipeLayout?.parent?.requestDisallowInterceptTouchEvent(true)
                }

                override fun onComplete() {
                    it.swipeLayout?.parent?.requestDisallowInterceptTouchEvent(false)
                }

                override fun onReset() {
                    it.swipeLayout?.parent?.requestDisallowInterceptTouchEvent(false)
                }

                override fun onPrepare() {

                }

            })

            liveId?.let {
                dataLoader.setLiveIdAndStartTime(it, watchStartTime)
                // The first refresh only runs when the adapter holds no data yet.
                if (adapter?.getDataCount() == 0) {
                    recyclerWrapper?.refresh(false, false)
                }
            }
        }
    }

    fun getAdapter() = adapter

    fun getItems() = adapter?.getData()

    fun getDataLoader() = dataLoader

    /**
     * Index is the last matching position in the follow list, or -1 when relateId is not there.
     * The returned list holds every follow feed.
     */
    fun findFollowData(relateId: String): LiveFeedData {
        var index = -1
        val cursor = ArrayList<LiveFeed>()
        adapter?.getMyFollowData()?.list?.forEachIndexed { i, liveFeedData ->
            cursor.add(liveFeedData)
            if (liveFeedData.relateid == relateId) {
                index = i
            }
        }
        return LiveFeedData(index, cursor)
    }

    /**
     * Index counts only non-follow LikeFeedGrid items, not adapter positions. It is -1 when there
     * is no match.
     */
    fun findSuggestData(relateId: String): LiveFeedData {
        var index = -1
        val cursor = ArrayList<LiveFeed>()
        getItems()?.filter { it is LikeFeedGrid && !it.isFollow }?.forEachIndexed { i, item ->
            if (item is LikeFeedGrid) {
                cursor.add(item.feed)
                if (item.feed.relateid == relateId) {
                    index = i
                }
            }
        }
        return LiveFeedData(index, cursor)
    }

    fun getRecyclerWrapper() = recyclerWrapper

    fun getSwipeDistance() = swipeDistance

    fun getTouchX() = touchX

    fun getTouchMoved() = touchMoved

    fun getTouchY() = touchY

    private fun isSwipeEnabled(): Boolean {
        return false
    }

    fun isTouchActive() = touchActive

    fun openWatchList(view: View, tagStr: String, position: Int,
                      liveFeed: LiveFeed, currentOffset: String, currentData: List<LiveFeed>, secondSource: String?) {
        // No room can be opened while the state listener reports a connection in progress. A toast
        // is shown instead.
        if (stateListener != null && stateListener!!.isConnecting()) {
            ToastUtils.showToast(context, "\u8fde\u9ea6\u4e2d\u4e0d\u652f\u6301\u8df3\u8f6c")
            return
        }

        // For example, "suggest" becomes "liveguesssuggest".
        var tag = prefixTag(tagStr)
        var liveWatch = liveFeed.toLiveWatch(false)
        var liveWatchList = arrayListOf<LiveWatch>()
        currentData.forEach {
            liveWatchList.add(it.toLiveWatch(false))
        }

        // The start index comes from indexOf on the converted list. It is -1 when no converted
        // entry equals liveWatch.
        WatchesList2Activity.startWatches(context, tag, liveWatchList, liveWatchList.indexOf(liveWatch))

        val map = HashMap<String, String?>()
        if (publicRoom) {
            map.put("position", "" + position)
        } else {
            map.put("position", "" + position)
            map.put("uid", if (TextUtils.isEmpty(liveFeed.authorId)) "" else liveFeed.authorId)
            map.put("trump", liveFeed.is_trump.toString())
        }
        slideOutAndDismiss()
    }

    fun setLiveInfo(liveId: String?, watchStartTime: Long) {
        this.liveId = liveId
        this.watchStartTime = watchStartTime
    }

    fun setPublicRoom(isPublicRoom: Boolean) {
        publicRoom = isPublicRoom
    }

    fun setTouchX(q: Int) {
        touchX = q
    }

    fun setTouchY(r: Int) {
        touchY = r
    }

    fun setStateListener(mStateGetListener: StateGetListener?) {
        this.stateListener = mStateGetListener
    }


    override fun dismiss() {
        // Ignored while the slide-out is running. That path dismisses itself once the animation
        // ends.
        if (isClosing) {
            return
        }
        dismissInternal()
    }

    override fun onClick(v: View) {

    }

    override fun onStart() {
        super.onStart()
        val w = window
        if (w != null) {
            // NO_LIMITS lets the window reach behind the status bar. DRAWS_SYSTEM_BAR_BACKGROUNDS
            // is required for the transparent statusBarColor to take effect.
            w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            w.setGravity(Gravity.RIGHT)
            w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            w.statusBarColor = Color.TRANSPARENT
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

    }

    override fun show() {
        // The dialog is not shown while the floating watch window is showing.
        if (WatchesLiveFloatWindowHelper.isShowing()) {
            return
        }
        super.show()
    }

    /**
     * The listener is removed before cancel(), so onAnimationCancel does not fire and call
     * dismiss() a second time. isClosing is then cleared by hand, because the listener that would
     * clear it is gone.
     */
    fun resetAndDismiss() {
        if (contentView != null) {
            contentView?.animate()?.setListener(null)?.cancel()
        }
        isClosing = false
        dismissInternal()
    }

    /**
     * onDismiss is delivered at most once per listener. The listener is cleared right after the
     * call, so a later dismiss does not notify again.
     */
    private fun dismissInternal() {
        super.dismiss()
        if (stateListener != null) {
            stateListener!!.onDismiss()
            stateListener = null
        }
    }

    /**
     * Slides the content off to the right by its own width, then dismisses. isClosing is true
     * while the slide runs, so other dismiss() calls are ignored until it ends. A zero width means
     * the content has not been laid out and there is nothing to slide, so it returns and the
     * dialog stays open.
     */
    private fun slideOutAndDismiss() {
        if (contentView == null || contentView!!.width == 0) {
            return
        }
        contentView?.animate()?.translationX(contentView!!.width.toFloat())
                ?.setDuration(500)?.setListener(object : Animator.AnimatorListener {

                    override fun onAnimationEnd(animation: Animator) {
                        // isClosing must be cleared before calling dismiss(), or the guard there
                        // would return and the dialog would never close. Cancel takes the same
                        // path, so an interrupted slide still closes.
                        isClosing = false
                        dismiss()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        isClosing = false
                        dismiss()
                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator) {
                        isClosing = true
                    }
                })?.start()
    }

    /** The host list's next page of rooms joins the dialog's list. */
    fun appendFeeds(feeds: List<LiveFeed>?, more: Boolean, isLastPage: Boolean) {
        if (!feeds.isNullOrEmpty()) {
            adapter?.appendFeeds(feeds)
        }
    }

    companion object {
        val TAG = LiveGusseDialog::class.java.simpleName
        /** The dialog's showing in a live room and in a party room (event ids). */
        const val EVENT_LIVE = "live_guess_dialog_show"
        const val EVENT_PROOM = "proom_guess_dialog_show"
        @JvmField
        var liveMoreClickTag = "liveroom_morelive_click"
        private var liveRecommendedListClickTag = "liveroom_recommended_list_click"
        @JvmField
        var speechMoreClickTag = "speechroom_morerooms_click"
        private var speechRecommendedListClickTag = "speechroom_recommended_list_click"
    }

    private fun scrollToTop(wrapper: LiveGuessLikeRecyclerViewWrapper<LiveGuessLikeDataLoader.LiveFeedDataWithFollow, List<LiveFeed>>?) {
        wrapper?.recyclerView?.scrollToPosition(0)
    }

}
