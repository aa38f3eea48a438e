package com.bralefen.detail.watch.live

import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.WatchesTcrDelegate
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.PeekFragment
import com.bralefen.detail.watch.WatchFragmentListener
import com.bralefen.detail.watch.live.biz.ChatSyncObserver
import com.bralefen.detail.watch.live.biz.LiveBizFragment
import com.bralefen.detail.watch.live.biz.RNLayoutViewModelStoreOwner
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveBottomTouchContainer
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveBottomTouchFragment
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.biz.dy.listener.DySettingHolder
import com.bralefen.detail.watch.live.biz.follow.FollowManagerHolder
import com.bralefen.detail.watch.live.biz.gift.big.DyGiftHolder
import com.bralefen.detail.watch.live.biz.h5.dy.DyViewHolder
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
import com.bralefen.detail.watch.live.dyview.DyViewFragment
import com.bralefen.detail.watch.live.preview.LivePreBizFragment
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.stream.LiveStreamData
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.live.syncbiz.SealedLiveLayoutState
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.detail.watch.live.video.PRoomBackgroundDispatcher
import com.bralefen.detail.watch.live.video.VideoBackGroundDispatcher
import com.bralefen.detail.watch.live.watchstate.buffering.LiveBufferingFragment
import com.bralefen.detail.watch.live.watchstate.finish.LiveFinishFragment
import com.bralefen.detail.watch.live.watchstate.loading.LiveLoadingFragment
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.finish.fragment.LeaveSaveFragment
import com.bralefen.h5plugin.H5CommentGameListener
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.live.leave.SaveLiveFeed
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.tcr.GetTcrEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import org.json.JSONObject

class LiveWatchContainerFragment : BaseFragment(),
    WatchFragmentListener,
    PeekFragment,
    LiveVideoFragment.Listener,
    HasDefaultViewModelProviderFactory,
    LiveBottomTouchContainer,
    LiveFeedContainer,
    LivePreBizFragment.Listener,
    LiveVideoInfoHolder,
    SyncDataFlowHolder,
    DyViewFragment.Listener,
    WatchRenderInfoHolder,
    OnWidgetExtInfoChanged,
    ChatSyncObserver,
    DyViewHolder,
    ViewActionHolder,
    GetLinkRoomHolder,
    LiveBizFragment.Listener,
    FollowManagerHolder,
    DyContentHeightDispatcher,
    LiveBizContainer,
    LiveFinishFragment.Listener,
    MultiLinkMicFragment.OnWidgetChangeListener,
    CaptionFragment.OnFragmentInteractionListener,
    H5CommentGameListener,
    GetTcrEventListener,
    LiveBizFragment.ClearScreenListener,
    LeaveSaveFragment.FinishListener,
    ScreenLandLisenter,
    LivePrivacyFragment.Listener,
    DyGiftHolder,
    DySettingHolder,
    GetRenderAreaHolder,
    RenderAreaHolder,
    SeatRectProvider,
    PKEffectController,
    RNLayoutViewModelStoreOwner {

    private var position = 0

    private val viewModelLazy: Lazy<LiveWatchContainerViewModel>

    private var videoBackGroundDispatcher: VideoBackGroundDispatcher? = null

    private var proomBackgroundDispatcher: PRoomBackgroundDispatcher? = null

    private val containerViewId = R.id.Mz

    private var created = false

    private val liveWatchLazy: Lazy<LiveWatch>

    private var enterTime: Long = 0

    private var guideEnabled = false

    private var finishShown = false

    private var startTime: Long = 0L

    /**
     * Read once when the fragment is constructed; later changes to the preference do not reach
     * this instance.
     */
    private val hostinLogEnabled =
        PreferenceManagerLite.getBooleanPref("hostin_log", false)

    interface Listener {
        fun onPageSelected(position: Int)
        fun onPageClosed(position: Int)
        fun onPageShown(position: Int)
        fun onCommonEvent(
            position: Int,
            commonEventData: LiveRoomCommonEventData?,
            duration: Long
        )

        fun onFeedChanged(position: Int, feed: LiveFeed)
        val currentPosition: Int
        fun dispatchFromAction(fromAction: String)
        val anchorId: String?
        val authorId2: String?
        val anchorAvatar: String?
        val anchorName: String?
        fun onWatchReady(
            liveWatch: LiveWatch,
            mediaInfos: List<WatchRenderInfo>,
            proomId: String,
            avatar: String,
            nickName: String,
            lastEnterTime: Long,
            position: Int
        )

        val positionFlow: StateFlow<Int>

        fun onClearScreen()


        fun setSwipeDisabled(disable: Boolean)
        fun setTouchDisabled(disable: Boolean)
        fun onMicStateChanged(onMic: Boolean)
    }

    private var lastBizOpenTime: Long = 0L

    private lateinit var saveLiveFeeds: List<SaveLiveFeed>

    private val renderInfoDispatcher: WatchRenderInfoDispatcher

    private val sharedFlow: Lazy<Flow<LiveVideoInfo>>

    private val layoutStateFlow: MutableStateFlow<SealedLiveLayoutState>

    private val liveVideoInfoFlow: MutableStateFlow<LiveVideoInfo>

    private val backPressedCallback: Lazy<OnBackPressedCallback>

    /**
     * LOADING, BUFFERING and FINISH each replace the state fragment under a fixed tag, so at most
     * one fragment per tag is shown.
     */
    private suspend fun showStateFragment(watchState: LiveWatchState) {
        when (watchState) {
            LiveWatchState.LOADING -> replaceChildFragment("LiveLoading") {
                createLoadingFragment(this)
            }

            // The loading fragment is removed only after awaitLoadingFragment returns, which is
            // why this function suspends.
            LiveWatchState.WATCHING -> {
                awaitLoadingFragment()
                removeLoadingFinishFragment2()
            }

            LiveWatchState.BUFFERING -> replaceChildFragment("LiveBuffering") {
                createBufferingFragment()
            }

            LiveWatchState.FINISH -> replaceChildFragment("LiveFinish") {
                createFinishFragment(this)
            }
        }
    }

    /**
     * The observer is added when the coroutine starts, before the repeated handling begins.
     */
    private fun launchWatchList2Handler(scope: LifecycleCoroutineScope) = scope.launch {
        lifecycle.addObserver(watchList2Observer(this@LiveWatchContainerFragment))
        repeatOnResumed(this@LiveWatchContainerFragment, Lifecycle.State.CREATED) {
            handleWatchList2Event(this@LiveWatchContainerFragment)
        }
    }

    /**
     * The handler's lifetime is that of the scope the caller passes in, not a lifecycle owned
     * here.
     */
    private fun launchStreamHandler(scope: CoroutineScope, streamFlow: Flow<LiveStreamData>) = scope.launch {
        handleStreamFlow(streamFlow, this@LiveWatchContainerFragment)
    }

    private fun launchPrivacyHandler(scope: LifecycleCoroutineScope) = scope.launch {
        repeatOnResumed(this@LiveWatchContainerFragment, Lifecycle.State.CREATED) {
            handlePrivacy(this@LiveWatchContainerFragment)
        }
    }

    private fun launchProomReadyHandler(scope: LifecycleCoroutineScope) = scope.launch {
        repeatOnResumed(this@LiveWatchContainerFragment, Lifecycle.State.CREATED) {
            proomReadyHandler(this@LiveWatchContainerFragment)
        }
    }

    private fun createLoadingFragment(fragment: LiveWatchContainerFragment): Fragment {
        return LiveLoadingFragment.newInstance(fragment.containerViewModel.watch.liveBg)
    }

    /**
     * Order matters here: the rotate helper is released while the biz fragment can still be found
     * under R.id.Jz, and only then are child fragments removed.
     */
    private fun createFinishFragment(fragment: LiveWatchContainerFragment): Fragment {
        // Set before any fragment work, so the flag is already true when the finish fragment is
        // built.
        finishShown = true
        val bizFragment = fragment.childFragmentManager.findFragmentById(R.id.Jz)
        if (bizFragment is LiveBizFragment) {
            if (bizFragment.isScreenLandActive()) {
                bizFragment.releaseRotateHelper()
            }
        }
        fragment.removeChildFragment()
        return LiveFinishFragment.newInstance()
    }

    private fun createBufferingFragment(): Fragment {
        return LiveBufferingFragment.newInstance()
    }

    /**
     * The render area is updated before the dispatchers are built, and its state is collected
     * last.
     */
    private fun initRenderAreaAndDispatchers() {
        updateRoomRenderArea()
        initVideoBackgroundDispatcher()

        initProomBackgroundDispatcher()
        collectRenderAreaState()
    }

    /**
     * viewLifecycleOwner throws IllegalStateException when there is no view, so this must run
     * between view creation and view destruction; the dispatcher's work is tied to the view
     * lifecycle.
     */
    private fun initVideoBackgroundDispatcher() {
        videoBackGroundDispatcher = VideoBackGroundDispatcher(
            viewLifecycleOwner.lifecycleScope,
            containerViewModel.feedFlow,
            renderInfoDispatcher.renderInfoFlow
        )
    }

    /**
     * The flag lives outside the repeatOnResumed block, so the TCR proxy fragment is created at
     * most once per initChatSync call, even when collection restarts after the lifecycle drops and
     * comes back.
     */
    private fun initChatSync() {
        // Shared with the collector across repeated collections
        var tcrCreated = false
        repeatOnResumed(this, Lifecycle.State.CREATED) {
            renderInfoDispatcher
                .renderInfoFlow
                .map { it.filter { i -> i.isValid() } }
                .distinctUntilChanged()
                .collect {
                    // Only the first non-empty valid list acts; later lists are ignored once the
                    // flag is set.
                    if (it.isNotEmpty() && !tcrCreated) {
                        tcrCreated = true
                        createTcrProxyFragment(this@LiveWatchContainerFragment)
                    }
                }
        }
    }

    private fun collectRenderAreaState() {
        repeatOnResumed(this, Lifecycle.State.CREATED) {
            renderAreaHolder
                .renderAreaState
                .collect(renderAreaCollector(this@LiveWatchContainerFragment))
        }
    }

    /**
     * Same constraint as the video dispatcher: this needs a created view, because it reads
     * viewLifecycleOwner.
     */
    private fun initProomBackgroundDispatcher() {
        proomBackgroundDispatcher = PRoomBackgroundDispatcher(
            viewLifecycleOwner.lifecycleScope
        )
    }

    /**
     * The container view is looked up each time the first lambda runs, not when the delegate is
     * built. H5 callbacks are forwarded to the view model.
     */
    private fun createTcrDelegate(fragment: LiveWatchContainerFragment): WatchesTcrDelegate {
        return WatchesTcrDelegate(
            fragment.childFragmentManager,
            {
                findTcrContainerView(fragment)
            },
            { method, callback, data ->
                dispatchTcrCallback(fragment, method, callback, data)
            }
        )
    }

    private fun findTcrContainerView(fragment: LiveWatchContainerFragment): View {
        return fragment.findViewById(R.id.nX)
    }

    private fun dispatchTcrCallback(
        fragment: LiveWatchContainerFragment,
        method: String,
        callback: String,
        data: JSONObject
    ) {
        fragment.containerViewModel.sendH5Call(method, callback, data)
    }


    /**
     * Returning early when a LiveBottomTouchFragment already sits in R.id.vB keeps repeated calls
     * from replacing it.
     */
    private fun addBottomTouchFragment() {
        val exists = childFragmentManager.findFragmentById(R.id.vB)
        if (exists is LiveBottomTouchFragment) {
            return
        }
        val bottomTouchFragment = LiveBottomTouchFragment.newInstance()
        childFragmentManager.beginTransaction().replace(
            R.id.vB,
            bottomTouchFragment, "LiveBottomTouchFragment"
        ).commit()
    }

    /**
     * Runs in the fragment's lifecycleScope, not the view's, so the login handling outlives a view
     * teardown but is cancelled when the fragment is destroyed.
     */
    private fun handleUserLogin(uid: String) {
        lifecycleScope.launch {
            handleUserLoginSuccess(uid, this@LiveWatchContainerFragment)
        }
    }

    /**
     * The open time is recorded before the existence check, so it is refreshed even when the biz
     * fragment already exists.
     */
    private fun addBizFragment() {
        lastBizOpenTime = System.currentTimeMillis()
        var existBizFragment = childFragmentManager.findFragmentById(R.id.Jz)
        if (existBizFragment is LiveBizFragment) {
            return
        }
        // consumeVisibleDelay is called only when a new biz fragment is built, never when an
        // existing one is reused.
        existBizFragment = LiveBizFragment.newInstance(
            liveWatch,
            cachedRelateId,
            containerViewModel.consumeVisibleDelay()
        )
        childFragmentManager.beginTransaction()
            .replace(R.id.Jz, existBizFragment, "LiveBizViewModel")
            .commit()
    }
}
