package com.bralefen.detail.watch.live

import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.PagerContainer
import com.bralefen.bean.chat.ChatSyncBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.PeekFragment
import com.bralefen.detail.watch.WatchFragmentListener
import com.bralefen.detail.watch.live.biz.ChatSyncObserver
import com.bralefen.detail.watch.live.biz.LiveBizFragment
import com.bralefen.detail.watch.live.biz.RNLayoutViewModel
import com.bralefen.detail.watch.live.biz.RNLayoutViewModelStoreOwner
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveBottomTouchContainer
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.biz.dy.listener.DySettingHolder
import com.bralefen.detail.watch.live.biz.follow.FollowManagerHolder
import com.bralefen.detail.watch.live.biz.gift.big.DyGiftHolder
import com.bralefen.detail.watch.live.biz.h5.dy.DyViewHolder
import com.bralefen.detail.watch.live.biz.h5.dy.ViewAction
import com.bralefen.detail.watch.live.biz.h5.dy.ViewActionHolder
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragment
import com.bralefen.detail.watch.live.biz.privacy.LivePrivacyFragment
import com.bralefen.detail.watch.live.biz.protocol.LiveBizContainer
import com.bralefen.detail.watch.live.core.OnWidgetExtInfoChanged
import com.bralefen.detail.watch.live.core.PKEffectController
import com.bralefen.detail.watch.live.core.SeatRectProvider
import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.core.WatchRenderInfoDispatcher
import com.bralefen.detail.watch.live.core.WatchRenderInfoHolder
import com.bralefen.detail.watch.live.core.WidgetStateAction
import com.bralefen.detail.watch.live.dyview.DyViewFragment
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideCoordinator
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideOverlay
import com.bralefen.detail.watch.live.preview.LivePreBizFragment
import com.bralefen.detail.watch.live.protocol.ImmerseStateListener
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderAreaManager
import com.bralefen.detail.watch.live.stream.LiveStreamDispatcher
import com.bralefen.detail.watch.live.sync.RoomSync
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.live.syncbiz.NO_LAYOUT
import com.bralefen.detail.watch.live.syncbiz.SealedLiveLayoutState
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkRoomHolder
import com.bralefen.detail.watch.live.video.PRoomBackgroundDispatcher
import com.bralefen.detail.watch.live.video.VideoBackGroundDispatcher
import com.bralefen.detail.watch.live.watchstate.finish.LiveFinishFragment
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.finish.fragment.LeaveSaveFragment
import com.bralefen.h5plugin.H5CommentGameListener
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.live.leave.SaveLiveFeed
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.tcr.GetTcrEventListener
import com.bralefen.video_render.engine.TargetScreenSurface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import androidx.lifecycle.HasDefaultViewModelProviderFactory

class LiveWatchContainerFragment : BaseFragment(), WatchFragmentListener, PeekFragment,
    LiveVideoFragment.Listener, HasDefaultViewModelProviderFactory, LiveBottomTouchContainer,
    LiveFeedContainer, LivePreBizFragment.Listener, LiveVideoInfoHolder, SyncDataFlowHolder,
    DyViewFragment.Listener, WatchRenderInfoHolder,
    OnWidgetExtInfoChanged, ChatSyncObserver, DyViewHolder, ViewActionHolder, GetLinkRoomHolder,
    LiveBizFragment.Listener, FollowManagerHolder, DyContentHeightDispatcher, LiveBizContainer,
    LiveFinishFragment.Listener, MultiLinkMicFragment.OnWidgetChangeListener,
    CaptionFragment.OnFragmentInteractionListener, H5CommentGameListener, GetTcrEventListener,
    LiveBizFragment.ClearScreenListener, LeaveSaveFragment.FinishListener, ScreenLandLisenter,
    LivePrivacyFragment.Listener, DyGiftHolder, DySettingHolder, GetRenderAreaHolder,
    RenderAreaHolder, SeatRectProvider, PKEffectController, RNLayoutViewModelStoreOwner {

    interface Listener {
        fun onPageClosed(position: Int)
        fun onPageShown(position: Int)
        fun onPageSelected(position: Int)
        fun onWatchReady(
            liveWatch: LiveWatch,
            mediaInfos: List<WatchRenderInfo>,
            proomId: String,
            avatar: String,
            nickName: String,
            lastEnterTime: Long,
            position: Int
        )

        fun onCommonEvent(
            position: Int,
            commonEventData: LiveRoomCommonEventData?,
            duration: Long
        )

        fun getAuthorId2(): String?
        fun getAnchorId(): String?
        fun getAnchorName(): String?
        fun getAnchorAvatar(): String?
        fun setSwipeDisabled(disable: Boolean)
        fun dispatchFromAction(fromAction: String)
        fun getCurrentPosition(): Int
        fun r2(): StateFlow<Int>
        fun onClearScreen()
        fun setTouchDisabled(disable: Boolean)
        fun onFeedChanged(position: Int, feed: LiveFeed)
        fun onMicStateChanged(onMic: Boolean)
    }

    companion object {
        private const val key_live_watch = "key_live_watch"
        private const val key_position = "key_position"
        private const val key_from = "key_from"
        private const val key_viewport_extra = "key_viewport_extra"

        /**
         * Everything goes into the arguments Bundle because the system recreates fragments through
         * the no-arg constructor and keeps only the arguments.
         */
        fun newInstance(
            liveWatch: LiveWatch,
            position: Int,
            viewPortExtra: Rect,
            from: String,
        ): LiveWatchContainerFragment {
            val bundle = Bundle().apply {
                putParcelable(key_live_watch, liveWatch)
                putInt(key_position, position)
                putString(key_from, from)
                putParcelable(key_viewport_extra, viewPortExtra)
            }
            val fragment = LiveWatchContainerFragment()
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * lastEnterTime must come from SystemClock.elapsedRealtime as well, which keeps counting
     * through deep sleep and ignores wall-clock changes. Example: entered at 10_000 ms, left at
     * 70_000 ms, reported duration 60_000 ms.
     */
    private fun reportLeave(lastEnterTime: Long) {
        val t2 = SystemClock.elapsedRealtime()
        val watchTime = (t2 - lastEnterTime)
        "watchTime:$watchTime"
        listener?.onCommonEvent(position, containerViewModel.getCommonEventData(), watchTime)
    }

    /**
     * The Job is returned so the caller can cancel layout handling separately from the scope.
     */
    private fun handleLiveLayout(
        scope: CoroutineScope,
        liveLayoutFlow: StateFlow<SealedLiveLayoutState>
    ): Job = scope.launch {
        liveLayoutFlow.handleLiveLayoutState(this@LiveWatchContainerFragment)
    }

    private var dyViewFragment: DyViewFragment? = null

    private lateinit var videoBackGroundDispatcher: VideoBackGroundDispatcher

    private lateinit var proomBackgroundDispatcher: PRoomBackgroundDispatcher

    private var scope: CoroutineScope? = null

    private val containerViewId = R.id.Mz

    private var roomSync: RoomSync? = null

    private var enterTime: Long = 0

    private fun collectVideoScalePolicy() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            containerViewModel.getScalePolicy().collect {
                collectPolicy(it)
            }
        }

        // This needs its own block: collect on a StateFlow never completes, so a second collect
        // after the first in one block would never start.
        repeatOnResumed(Lifecycle.State.CREATED) {
            liveVideoInfoFlow.collect {
                collectScale(it)
            }
        }
    }

    private fun saveSyncInDebug(scope: CoroutineScope, roomSync: RoomSync) {
        if (hostinLogEnabled) {
            val time = System.currentTimeMillis()
            // time is taken before the launch, so the saved state records when the call was made,
            // not when the IO dispatcher ran it.
            scope.launch(Dispatchers.IO) {
                saveSyncInDebugState(roomSync, time)
            }
        }
    }

    private fun handleMergeStream(scope: LifecycleCoroutineScope): Job = scope.launch {
        this@LiveWatchContainerFragment.repeatOnResumed(Lifecycle.State.CREATED) {
            collectMergedStream()
        }
    }

    private var rnLayoutManager: WatchRNLayoutManager? = null

    private var linkRoomHolder: LinkRoomHolder? = null

    // JOB
    private var job: Job? = null

    // flag
    private var blocked = false
    private var created = false
    private var enablePK: Boolean = false

    private var featureGuideOverlay: LiveFeatureGuideOverlay? = null
    private var featureGuideCoordinator: LiveFeatureGuideCoordinator? = null
    private var targetScreenSurface: TargetScreenSurface? = null
    private var isFinish = false

    private var finishShown = false
    private var finished = false

    /**
     * Read once when the fragment is constructed; changing the preference later does not affect a
     * fragment that already exists.
     */
    private val hostinLogEnabled =
        PreferenceManagerLite.getBooleanPref("hostin_log", false)

    private var startTime = 0L
    private var elapsedTime = 0L

    private var extraState = 0

    /**
     * Read from the arguments on first access and cached; newInstance sets them before the
     * fragment is used.
     */
    private val liveWatch: LiveWatch by lazy { readLiveWatch() }

    private val from: String by lazy { readFrom() }

    private val viewPortExtra: Rect by lazy { readViewPortExtra() }

    val position: Int by lazy { readPosition() }

    private val timeline = LiveWatchContainerTimeline()

    private var saveLiveFeeds: List<SaveLiveFeed> = ArrayList()

    /**
     * As a StateFlow this keeps only the latest info, and an update equal to the current value
     * reaches no collector.
     */
    private val liveVideoInfoFlow = MutableStateFlow(LiveVideoInfo())

    private val pagerContainer: PagerContainer? by lazy { findPagerContainer() }

    private val parentBottomTouchContainer: LiveBottomTouchContainer by lazy { findBottomTouchContainer() }

    /**
     * Scoped to this fragment, so each page has its own view model and it survives configuration
     * changes with the fragment.
     */
    private val containerViewModel: LiveWatchContainerViewModel by viewModels()

    private val rnLayoutViewModel: RNLayoutViewModel by viewModels()

    private val onBackPressedCallback by lazy { createBackPressedCallback() }

    private val liveStreamDispatcher = LiveStreamDispatcher()

    private val tcrDelegate by lazy { createTcrDelegate() }

    /**
     * onStop always pauses, so a page that is not visible never stays unpaused.
     */
    private val pauseObserver = object : DefaultLifecycleObserver {
        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
            containerViewModel.setPaused(true)
        }

        // Clears the pause without checking immersion or current page; the s override is what
        // pauses again when either is false.
        override fun r(owner: LifecycleOwner) {
            super.r(owner)
            containerViewModel.setPaused(false)
        }

        // Stays unpaused only while immersed and this page is the current one
        override fun s(owner: LifecycleOwner) {
            super.s(owner)
            val immersed = immerseStateListener?.isImmerse() == true
            val current = pagerContainer?.isCurrentPage(this@LiveWatchContainerFragment) == true
            if (!immersed || !current) {
                containerViewModel.setPaused(true)
            }
        }
    }

    private val dyContentHeightFlow = MutableStateFlow(0)

    private var renderAreaHolder: RenderAreaHolder = RenderAreaManager()

    private val followManager by lazy { createFollowManager() }

    /**
     * Pending items never make emit suspend: once 100 chat syncs are waiting for a slow collector,
     * the oldest is dropped. With replay 0, anything emitted while nothing is collecting is lost.
     */
    private val chatSyncFlow = MutableSharedFlow<ChatSyncBean>(0, 100, BufferOverflow.DROP_OLDEST)

    private var lastRecordTime = -1L

    private val readyFlow = MutableStateFlow(false)

    val listener: Listener? by lazy { findListener() }

    val immerseStateListener: ImmerseStateListener? by lazy { findImmerseStateListener() }

    /**
     * SUSPEND keeps every view action. When 1000 are pending, emit waits for the collector and
     * tryEmit returns false, so actions can stall but are not silently dropped.
     */
    private val viewActionFlow = MutableSharedFlow<ViewAction>(0, 1000, BufferOverflow.SUSPEND)

    private val watchRenderInfoDispatcher = WatchRenderInfoDispatcher()

    private val activeFlow = MutableStateFlow(false)

    /**
     * Unlike the view action and JSON flows, widget state drops its oldest entry past 1000
     * pending, so the sender never waits.
     */
    private val widgetStateFlow = MutableSharedFlow<WidgetStateAction>(0, 1000, BufferOverflow.DROP_OLDEST)

    private val derivedStateFlow by lazy { createDerivedStateFlow() }

    private val derivedSharedFlow by lazy { createDerivedSharedFlow() }

    /**
     * NO_LAYOUT is the initial value, so collectors receive it right away before any real layout
     * arrives.
     */
    private val liveLayoutFlow = MutableStateFlow<SealedLiveLayoutState>(NO_LAYOUT)

    private val secondaryLayoutFlow = MutableStateFlow<SealedLiveLayoutState>(NO_LAYOUT)

    /**
     * Same policy as viewActionFlow: a full buffer of 1000 makes the sender suspend instead of
     * losing ext info.
     */
    private val widgetExtInfoFlow = MutableSharedFlow<JSONObject>(0, 1000, BufferOverflow.SUSPEND)

    private val dyMessageFlow = MutableSharedFlow<JSONObject>(0, 1000, BufferOverflow.SUSPEND)

}
