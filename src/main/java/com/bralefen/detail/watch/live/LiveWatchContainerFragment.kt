/*
 * Hosts one live room page inside a pager, building its view as a stack of full-screen layers and
 * swapping child fragments into them (video, room controls, bottom touch, dynamic layout,
 * loading/buffering/finish states, privacy page) as view-model state changes. onViewCreated starts
 * a set of lifecycle-bound collectors, and processContainerState turns the combined container,
 * pause, background and stream state into adding or removing the video fragment. Chat push data
 * feeds a RoomSync whose state map observeRoomSync splits into layout, stream, link-room and
 * background flows. Most interface overrides forward to the shared view model, emit into a flow
 * read by child fragments, or call the nearest ancestor fragment, or else the activity, that
 * implements a matching interface.
 */
package com.bralefen.detail.watch.live

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.BaseFragment
import com.bralefen.base.PagerContainer
import com.bralefen.bean.chat.ChatStream
import com.bralefen.bean.chat.ChatSyncBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.WatchConfig
import com.bralefen.detail.WatchesTcrDelegate
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.PeekFragment
import com.bralefen.detail.watch.WatchFragmentListener
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.detail.watch.eventFlow
import com.bralefen.detail.watch.live.biz.ChatSyncObserver
import com.bralefen.detail.watch.live.biz.LiveBizFragment
import com.bralefen.detail.watch.live.biz.RNLayoutViewModel
import com.bralefen.detail.watch.live.biz.RNLayoutViewModelStoreOwner
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveBottomTouchContainer
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveBottomTouchFragment
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveVideoScaleGestureState
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveVideoScalePolicy
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.biz.dy.event.DyProomLayoutEvent
import com.bralefen.detail.watch.live.biz.dy.listener.DySettingHolder
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.follow.FollowManager
import com.bralefen.detail.watch.live.biz.follow.FollowManagerHolder
import com.bralefen.detail.watch.live.biz.follow.FollowManagerImpl
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureDispatcher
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
import com.bralefen.detail.watch.live.core.WidgetExtInfo
import com.bralefen.detail.watch.live.core.WidgetStateAction
import com.bralefen.detail.watch.live.dyview.DyBackground
import com.bralefen.detail.watch.live.dyview.DyViewFragment
import com.bralefen.detail.watch.live.dyview.configureDyRoomEvents
import com.bralefen.detail.watch.live.dyview.component.DyRootRectInWindow
import com.bralefen.detail.watch.live.dyview.event.DyViewEvent
import com.bralefen.detail.watch.live.dyview.getDefaultBackground
import com.bralefen.detail.watch.live.event.LoginEvent
import com.bralefen.detail.watch.live.event.WatchContainerEvent
import com.bralefen.detail.watch.live.guide.CoroutineLiveFeatureGuideScheduler
import com.bralefen.detail.watch.live.guide.DeviceLocalDayProvider
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideCoordinator
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideDialogHandle
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideOverlay
import com.bralefen.detail.watch.live.guide.LiveFeatureGuidePageProvider
import com.bralefen.detail.watch.live.guide.LiveFeatureGuidePolicy
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideRenderRequest
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideSnapshot
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideStore
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideType
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideUpgradeMigration
import com.bralefen.detail.watch.live.preview.LivePreBizData
import com.bralefen.detail.watch.live.preview.LivePreBizFragment
import com.bralefen.detail.watch.live.preview.config
import com.bralefen.detail.watch.live.proom.proomInfoFlow
import com.bralefen.detail.watch.live.protocol.ImmerseStateListener
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderArea
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderAreaManager
import com.bralefen.detail.watch.live.renderarea.RoomRenderArea
import com.bralefen.detail.watch.live.stream.LiveStreamData
import com.bralefen.detail.watch.live.stream.LiveStreamDispatcher
import com.bralefen.detail.watch.live.stream.streamFlow
import com.bralefen.detail.watch.live.sync.RoomSync
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.live.sync.SyncKeyManager
import com.bralefen.detail.watch.live.sync.buildSyncKeys
import com.bralefen.detail.watch.live.sync.logDuplicateKeys
import com.bralefen.detail.watch.live.sync.saveSyncValues
import com.bralefen.detail.watch.live.syncbiz.DyLiveLayout
import com.bralefen.detail.watch.live.syncbiz.NO_LAYOUT
import com.bralefen.detail.watch.live.syncbiz.SealedLink
import com.bralefen.detail.watch.live.syncbiz.SealedLiveLayoutState
import com.bralefen.detail.watch.live.syncbiz.dyLayoutFlow
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkRoomHolder
import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkRoomManager
import com.bralefen.detail.watch.live.video.PRoomBackgroundDispatcher
import com.bralefen.detail.watch.live.video.VideoBackGroundDispatcher
import com.bralefen.detail.watch.live.video.config
import com.bralefen.detail.watch.live.watchstate.buffering.LiveBufferingFragment
import com.bralefen.detail.watch.live.watchstate.finish.LiveFinishFragment
import com.bralefen.detail.watch.live.watchstate.loading.LiveLoadingFragment
import com.bralefen.detail.watch.personalparty.GetPersonalPartyHolder
import com.bralefen.dylayout.utils.isDyExtends
import com.bralefen.proom.virtualview.isEmptyObject
import com.bralefen.env.AppEnv
import com.bralefen.event.LiveRoomViewsEvent
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.finish.fragment.LeaveSaveFragment
import com.bralefen.h5plugin.H5CommentGameListener
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.lifecycle.launchRepeatOnLifecycle
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.live.leave.SaveLiveFeed
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.newuser.manager.NewUserGuideManager
import com.bralefen.ogre.Ogre3DController
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.proom.link.RoomAudioSpectrumSession
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.tcr.GetTcrEventListener
import com.bralefen.tcr.TcrEventListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.BitmapShaderUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.getScreenRect
import com.bralefen.utils.replaceFragment
import com.bralefen.video_render.engine.TargetScreenSurface
import com.engine.logfile.logMessage
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject


/**
 * Child fragments and helpers reach this page by walking up to it as one of these interfaces, so
 * removing one breaks every caller that looks for it. Most overrides do no work of their own: they
 * forward to the view model, push into one of the flow fields below, or pass the call to an
 * ancestor fragment or the activity.
 */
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

    /**
     * liveWatchViewModel, containerViewModel and viewModelLazy all ask this fragment's
     * ViewModelStore for LiveWatchContainerViewModel under the default key, so they resolve to one
     * instance, built through defaultViewModelProviderFactory and therefore from
     * createViewModel().
     */
    internal val liveWatchViewModel by viewModels<LiveWatchContainerViewModel>()

    private val containerViewModel: LiveWatchContainerViewModel by viewModels()

    // Creates the room sync owned by this scope. Ending the scope's Job calls endSync and drops
    // the reference unless a later scope's sync has taken its place, so at most one live RoomSync
    // is kept per scope.
    internal fun CoroutineScope.prepareRoomSync(): RoomSync {
        val relateId = getLiveWatch().relateId
        val authorId = getLiveWatch().authorId
        // Each pushed ChatSyncBean is flattened into its individual sync values; a bean whose
        // syncData is null emits nothing. The empty catch ends the push flow quietly on an
        // upstream error instead of failing the collecting coroutine.
        val syncPush = chatSyncFlow.asSharedFlow()
            .transform { bean -> bean.syncData?.values?.values?.forEach { emit(it) } }
            .catch { }
        val sync = RoomSync(relateId, syncPush, this)
        // When the scope has no Job, no cleanup is registered and endSync is never called from
        // here.
        coroutineContext[Job]?.invokeOnCompletion {
            sync.endSync()
            if (roomSync === sync) roomSync = null
        }
        launch {
            coroutineContext[Job]?.invokeOnCompletion { cause ->
                "startSync complete cause:$cause"
            }
            saveSyncInDebug(this, sync)
            // The business state is read once, when the sync starts; later changes of
            // businessState are not passed to this startSync call.
            val businessActive = containerViewModel.businessState.value == BusinessState.NORMAL
            // The key set depends on room-type flags taken from getLiveFeed(); with no feed yet,
            // isProom, isPartyRoom and isPersonRoom are all false and getPublicRoom() is null, so
            // only the keys for an ordinary live room are built.
            val keys = buildSyncKeys(relateId, authorId, isProom(), getPublicRoom(), isPartyRoom(), isPersonRoom())
            sync.startSync(keys, businessActive)
        }
        // roomSync is assigned before returning, while startSync runs later in the launched
        // coroutine; syncKeyManager and syncDataFlow dereference roomSync with !!, so they throw
        // until this method has run at least once.
        roomSync = sync
        return sync
    }

    /**
     * Collected only while the fragment is at least STARTED; each restart builds a new combine, so
     * the latest state of all four flows is applied again and no emission missed while stopped is
     * replayed.
     */
    private fun processContainerState() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // combine emits nothing until each of the four flows has produced a value, so no
                // fragment is added or removed before then.
                combine(
                    liveWatchViewModel.containerState,
                    liveWatchViewModel.pausePreState,
                    liveWatchViewModel.backgroundFlow,
                    liveWatchViewModel.streamReady
                ) { containerState, isPause, pauseLive, privacy ->
                    "containerState:$containerState,isPause:$isPause,pauseLive:$pauseLive,privacy:$privacy,position:${position}"
                    // && binds tighter than ||, so this reads isPause || pauseLive || (privacy &&
                    // not PREVIEWING). Example: privacy true while PREVIEWING skips this branch
                    // and adds the video fragment; privacy true while VISIBLE removes the video
                    // and shows loading.
                    if (isPause || pauseLive || privacy && containerState != LiveWatchContainerState.PREVIEWING) {
                        removeLiveVideoFragment()
                        showStateFragment(LiveWatchState.LOADING)
                    } else {
                        when (containerState) {
                            LiveWatchContainerState.HIDE -> removeLiveVideoFragment()
                            LiveWatchContainerState.PREVIEWING -> ensureLiveVideoFragment(false)
                            LiveWatchContainerState.PEEKING -> ensureLiveVideoFragment(true)
                            LiveWatchContainerState.VISIBLE -> {
                                // checkLiveState runs on every combined emission that arrives
                                // while the state is VISIBLE, not only on the first one.
                                liveWatchViewModel.checkLiveState()
                                ensureLiveVideoFragment(false)
                            }
                        }
                    }
                }.collect()
            }
        }
    }

    /**
     * Runs only when the hostin_log preference was true when this fragment was built. The time is
     * taken on the calling thread, while the sync state snapshot is copied later on the IO
     * dispatcher, so it reflects whatever the sync holds at that moment.
     */
    private fun saveSyncInDebug(scope: CoroutineScope, roomSync: RoomSync) {
        if (hostinLogEnabled) {
            val time = System.currentTimeMillis()
            scope.launch(Dispatchers.IO) {
                logDuplicateKeys(roomSync.getSyncStates().value.toMutableMap())
                saveSyncValues(startTime, time, roomSync.getSyncStates().value.toMutableMap())
            }
        }
    }

    /**
     * Implemented by an ancestor fragment or the activity and found through findListener; every
     * call site uses listener?., so with no implementer the calls are silently skipped.
     */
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
        fun onClearScreen()
        fun setTouchDisabled(disable: Boolean)
        fun onFeedChanged(position: Int, feed: LiveFeed)
        // 上下麦状态变更通知
        fun onMicStateChanged(onMic: Boolean)

        fun getPositionFlow(): StateFlow<Int>
    
        fun getFromSource(): String?
        fun getSubFromSource(): String?
        fun onFromAction(fromAction: String)
        fun getChannelName(): String?
        fun getTabName(): String?
        fun onLiveFinished(position: Int)
        fun reportWatchDuration(position: Int, commonEventData: LiveRoomCommonEventData?, duration: Long)
        fun onLiveStarted(position: Int)
        fun onLiveError(position: Int)
        fun openLinkRoom(
            liveWatch: LiveWatch,
            mediaInfos: List<WatchRenderInfo>,
            proomId: String,
            avatar: String,
            nickName: String,
            lastEnterTime: Long,
            position: Int
        )
        fun onCloseRequested()
        fun getPageStateFlow(): StateFlow<Int>
        fun onFeedUpdated(position: Int, feed: LiveFeed)
    
    
    
    
    
    
    }

    companion object {
        private const val key_live_watch = "key_live_watch"
        private const val key_position = "key_position"
        private const val key_from = "key_from"
        private const val key_viewport_extra = "key_viewport_extra"
        /**
         * The four values go under the keys read back by readLiveWatch, readPositionArgument,
         * readFromKey and viewportExtra; a LiveWatch missing from the arguments makes
         * readLiveWatch throw on first use of liveWatch.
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
        /**
         * Returns "" when the argument is absent.
         */
        private fun readFromKey(socialWatchFragment: LiveWatchContainerFragment): String {
            return socialWatchFragment.requireArguments().getString("key_from", "")
        }
        /**
         * Returns 0 when the argument is absent, so a fragment built without newInstance reports
         * position 0.
         */
        private fun readPositionArgument(socialWatchFragment: LiveWatchContainerFragment): Int {
            return socialWatchFragment.requireArguments().getInt("key_position", 0)
        }
        /**
         * Called from the pager transaction's post-event listener with the max lifecycle just
         * applied to this page: STARTED pauses the view model and resets the timeline, RESUMED
         * does the same work as onResume, and other states are ignored.
         */
        private fun onLifecycleStateChanged(lifecycleState: Lifecycle.State, fragment: LiveWatchContainerFragment) {
            when (lifecycleState) {
                Lifecycle.State.STARTED -> {
                    fragment.containerViewModel.onPause()
                    fragment.timeline.reset()
                }

                Lifecycle.State.RESUMED -> {
                    fragment.containerViewModel.onDetach()
                    fragment.timeline.markLoadingStart()
                }

                else -> Unit
            }
        }
        private fun onStreamEnd(fragment: LiveWatchContainerFragment) {
            fragment.containerViewModel.onProomUsersFollowStateUpdate()
        }
        /**
         * Only the render list is emitted; the other three flows just gate the first value and
         * trigger re-emits, which the resulting StateFlow drops whenever the list equals its
         * current value. It holds emptyList() until all four have emitted, and is started eagerly
         * on the fragment's lifecycleScope.
         */
        private fun buildRenderInfoFlow(fragment: LiveWatchContainerFragment): StateFlow<List<WatchRenderInfo>> {
            return combine(
                fragment.containerViewModel.mainWatchingState,
                fragment.renderInfoDispatcher.getRenderInfoFlow(),
                fragment.booleanFlow,
                fragment.containerViewModel.lowLatencyFlow
            ) { _, renderInfos, _, _ ->
                renderInfos
            }.stateIn(fragment.lifecycleScope, SharingStarted.Eagerly, emptyList())
        }
        private fun showGiftPanel(fragment: LiveWatchContainerFragment, uid: String) {
            fragment.containerViewModel
                .emitContainerEvent(WatchContainerEvent.ShowGiftPanelEvent(uid))
        }
        private fun onContentHeightChanged(fragment: LiveWatchContainerFragment, height: Double) {
            fragment.setTopOffset(height)
        }
        private fun onRoomViewsEvent(fragment: LiveWatchContainerFragment, event: LiveRoomViewsEvent) {
            fragment.rnLayoutViewModel.emitViewsEvent(event)
        }
        private fun onDyBackground(fragment: LiveWatchContainerFragment, dyBackground: DyBackground) {
            fragment.onVideoBackground(dyBackground)
        }
        private fun onRoomLayoutChanged(fragment: LiveWatchContainerFragment, isUse: Boolean) {
            fragment.rnLayoutViewModel.setActive(isUse)
        }
        /**
         * Returns the nearest ancestor that is a LiveBottomTouchContainer. The final line runs
         * only after the loop found none, so its parentFragment check never matches and the
         * activity is the real fallback.
         */
        internal fun findBottomTouchContainer(fragment: LiveWatchContainerFragment): LiveBottomTouchContainer? {
            var parent: Fragment? = fragment.parentFragment
            while (parent != null) {
                if (parent is LiveBottomTouchContainer) {
                    return parent
                }
                parent = parent.parentFragment
            }
            return (fragment.parentFragment as? LiveBottomTouchContainer ?: fragment.activity as? LiveBottomTouchContainer)
        }
        /**
         * The follow manager works on the fragment's lifecycleScope, not the view's, so it
         * outlives a view that is destroyed and created again.
         */
        private fun createFollowManager(fragment: LiveWatchContainerFragment): FollowManagerImpl {
            return FollowManagerImpl(fragment.lifecycleScope)
        }
        const val TAG = "LiveWatchContainer"
    
    
    }

    /**
     * lastEnterTime must be an elapsedRealtime value. Example: entered at 10_000 ms and left at
     * 70_000 ms reports a duration of 60_000 ms, in milliseconds, to the listener.
     */
    internal fun reportLeave(lastEnterTime: Long) {
        val t2 = SystemClock.elapsedRealtime()
        val watchTime = (t2 - lastEnterTime)
        "watchTime:$watchTime"
        listener?.onCommonEvent(position, containerViewModel.getCommonEventData(), watchTime)
    }

    private fun handleLiveLayout(
        scope: CoroutineScope,
        liveLayoutFlow: StateFlow<SealedLiveLayoutState>
    ): Job = scope.launch {
        LiveLayoutObserver(liveLayoutFlow, this@LiveWatchContainerFragment).invoke(this)
    }

    /**
     * Set by addDyViewFragment and cleared by removeDyViewFragment; seat queries such as hasGift,
     * getSeatRect and getSeatIndex answer false or null while it is null.
     */
    private var dyViewFragment: DyViewFragment? = null

    /**
     * Assigned in initVideoBackgroundDispatcher from onViewCreated; onBackgroundChanged,
     * onVideoBackground and backgroundState throw UninitializedPropertyAccessException if called
     * before that.
     */
    internal lateinit var videoBackGroundDispatcher: VideoBackGroundDispatcher

    private lateinit var proomBackgroundDispatcher: PRoomBackgroundDispatcher

    internal var scope: CoroutineScope? = null

    /**
     * The media layer created in onCreateView; the LiveVideoFragment is looked up, added and
     * removed only through this id.
     */
    private val containerViewId = R.id.Mz

    internal var roomSync: RoomSync? = null

    /**
     * A non-zero value means the entry has not been reported yet; onDestroy reports the leave with
     * it and resets it to 0 so it is reported once.
     */
    internal var enterTime: Long = 0

    /**
     * Two collectors, each restarted by repeatOnResumed: one applies the view model's scale
     * policy, the other follows whether the current video is landscape.
     */
    private fun collectVideoScalePolicy() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            containerViewModel.scalePolicy.collect(ScalePolicyCollector(this@LiveWatchContainerFragment))
        }

        repeatOnResumed(Lifecycle.State.CREATED) {
            liveVideoInfoFlow.map { it.isLandscape }.collect(ScaleFlagCollector(this@LiveWatchContainerFragment))
        }
    }

    private fun handleMergeStream(scope: LifecycleCoroutineScope): Job = scope.launch {
        this@LiveWatchContainerFragment.repeatOnResumed(Lifecycle.State.CREATED) {
            MergeStreamHandler(this@LiveWatchContainerFragment).invoke(this)
        }
    }

    // layout
    private var rnLayoutManager: WatchRNLayoutManager? = null

    private var linkRoomHolder : LinkRoomHolder? = null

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

    /**
     * Set when the finish page is built; switchToMini then no longer offers the LeaveSaveFragment
     * dialog.
     */
    private var finishShown = false

    private var finished = false

    private val hostinLogEnabled =
        PreferenceManagerLite.getBooleanPref("hostin_log", false)

    private var startTime: Long = 0L

    private var elapsedTime: Long = 0L

    private var extraState = 0

    /**
     * Read from the arguments on first access and fixed for the life of the fragment; a missing
     * value throws because of the !! in readLiveWatch.
     */
    internal val liveWatch: LiveWatch by lazy { readLiveWatch() }

    private val from: String by lazy { readFromKey(this) }

    private val viewPortExtra: Rect by lazy { viewportExtra }

    /**
     * Fixed from the arguments for the whole life of the fragment, so the page's pager index never
     * changes after creation.
     */
    val position: Int by lazy { readPositionArgument(this) }

    private val timeline = LiveWatchContainerTimeline()

    /**
     * Replaced as a whole by setSaveLiveFeeds; switchToMini offers the leave dialog only when it
     * holds exactly 4 entries.
     */
    private var saveLiveFeeds: MutableList<SaveLiveFeed> = mutableListOf()

    private val liveVideoInfoFlow = MutableStateFlow(LiveVideoInfo())

    private val pagerContainer: PagerContainer? by lazy { findPagerContainer() }

    private val parentBottomTouchContainer: LiveBottomTouchContainer? by lazy { findBottomTouchContainer(this) }

    private val rnLayoutViewModel: RNLayoutViewModel by viewModels()

    private val onBackPressedCallback by lazy { createBackPressedCallback() }

    private val liveStreamDispatcher = LiveStreamDispatcher()

    private val tcrDelegate by lazy { createTcrDelegate(this) }

    /**
     * Drives the view model's pause flag from the fragment lifecycle: stopping pauses and starting
     * unpauses, then onResume may pause again. Example: a page that is started but is not the
     * current pager page goes false on onStart and back to true on onResume.
     */
    private val pauseObserver = object : DefaultLifecycleObserver {
        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
            containerViewModel.setPauseFlow(true)
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            containerViewModel.setPauseFlow(false)
        }

        // Stays unpaused only while immersed and this page is the current one
        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            val immersed = immerseStateListener?.isImmersive() == true
            val current = pagerContainer?.isCurrentPage(this@LiveWatchContainerFragment) == true
            if (!immersed || !current) {
                containerViewModel.setPauseFlow(true)
            }
        }
    }

    /**
     * Written by updateHeight and exposed read-only as contentHeightFlow; starts at 0.
     */
    private val dyContentHeightFlow = MutableStateFlow(0)

    /**
     * A replaceable holder; every render-area read and write in this class goes through whatever
     * object it holds at that moment.
     */
    internal var renderAreaHolder: RenderAreaHolder = RenderAreaManager()

    override val followManager: FollowManagerImpl by lazy { createFollowManager(this) }

    /**
     * No replay and a buffer of 100 that drops the oldest item, so onChatSync's tryEmit never
     * suspends or fails; with no collector at all the emitted bean is simply lost.
     */
    private val chatSyncFlow = MutableSharedFlow<ChatSyncBean>(0, 100, BufferOverflow.DROP_OLDEST)

    private var lastRecordTime = -1L

    private val readyFlow = MutableStateFlow(false)

    /**
     * Resolved once on first access and cached, null included, so the first access has to come
     * after the fragment is attached to its parent or activity.
     */
    val listener: Listener? by lazy { findListener() }

    /** Nearest parent fragment, or else the activity, that listens for immerse state. */
    private val immerseStateListener: ImmerseStateListener? by lazy {
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is ImmerseStateListener) {
            parent = parent.parentFragment
        }
        parent as? ImmerseStateListener ?: activity as? ImmerseStateListener
    }

    /**
     * Buffers up to 1000 click actions and then makes emit suspend, so onViewClicked's coroutine
     * waits rather than dropping a click.
     */
    private val viewActionFlow = MutableSharedFlow<ViewAction>(0, 1000, BufferOverflow.SUSPEND)

    private val watchRenderInfoDispatcher = WatchRenderInfoDispatcher()

    private val activeFlow = MutableStateFlow(false)

    /**
     * Buffers up to 1000 widget actions and drops the oldest beyond that; widgetStateFlow() shares
     * it through createWidgetStateFlow.
     */
    internal val widgetStateFlow = MutableSharedFlow<WidgetStateAction>(0, 1000, BufferOverflow.DROP_OLDEST)


    private val liveLayoutFlow = MutableStateFlow<SealedLiveLayoutState>(NO_LAYOUT)

    private val secondaryLayoutFlow = MutableStateFlow<SealedLiveLayoutState>(NO_LAYOUT)

    private val widgetExtInfoFlow = MutableSharedFlow<JSONObject>(0, 1000, BufferOverflow.SUSPEND)

    /**
     * Filled by handleParams and collected by each DyViewFragment that addDyViewFragment creates;
     * with no collector the emit returns and the message is lost.
     */
    private val dyMessageFlow = MutableSharedFlow<JSONObject>(0, 1000, BufferOverflow.SUSPEND)

    private val viewModelLazy = lazy {
        ViewModelProvider(
            this, defaultViewModelProviderFactory
        ).get(LiveWatchContainerViewModel::class.java)
    }

    private val liveWatchLazy = lazy<LiveWatch> { requireArguments().getParcelable("liveWatch")!! }

    private var guideEnabled: Boolean = false

    private var lastBizOpenTime: Long = 0L

    internal val renderInfoDispatcher: WatchRenderInfoDispatcher = WatchRenderInfoDispatcher()

    /**
     * Written by handleExtraParams and merged with the synced and biz layouts in observeRoomSync,
     * so the newest emission of any of the three sources wins.
     */
    private val layoutStateFlow = MutableStateFlow<SealedLiveLayoutState>(NO_LAYOUT)

    private val backPressedCallback: Lazy<OnBackPressedCallback> = lazy { createBackPressedCallback() }

    /**
     * LOADING, BUFFERING and FINISH each replace the state layer with a fragment under their own
     * tag; WATCHING suspends until the loading fragment's fade-out completes before clearing the
     * layer.
     */
    internal suspend fun showStateFragment(watchState: LiveWatchState) {
        when (watchState) {
            LiveWatchState.LOADING -> replaceLoadingFinish("LiveLoading") {
                createLoadingFragment(this)
            }

            LiveWatchState.WATCHING -> {
                awaitLoadingFragment()
                removeLoadingFinishFragment()
            }

            LiveWatchState.BUFFERING -> replaceLoadingFinish("LiveBuffering") {
                createBufferingFragment()
            }

            LiveWatchState.FINISH -> replaceLoadingFinish("LiveFinish") {
                createFinishFragment(this)
            }
        }
    }

    private fun launchWatchList2Handler(scope: LifecycleCoroutineScope) = scope.launch {
        lifecycle.addObserver(ResumeLifecycleObserver(this@LiveWatchContainerFragment))
        this@LiveWatchContainerFragment.repeatOnResumed(Lifecycle.State.CREATED) {
            eventFlow.collect { WatchListEventHandler(this@LiveWatchContainerFragment).invoke(it) }
        }
    }

    private fun launchStreamHandler(scope: CoroutineScope, streamFlow: Flow<LiveStreamData>) = scope.launch {
        with(StreamFlowWatcher(streamFlow, this@LiveWatchContainerFragment)) { watch() }
    }

    private fun launchPrivacyHandler(scope: LifecycleCoroutineScope) = scope.launch {
        this@LiveWatchContainerFragment.repeatOnResumed(Lifecycle.State.CREATED) {
            PrivacyHandler(this@LiveWatchContainerFragment).invoke(this)
        }
    }

    private fun launchProomReadyHandler(scope: LifecycleCoroutineScope) = scope.launch {
        this@LiveWatchContainerFragment.repeatOnResumed(Lifecycle.State.CREATED) {
            ProomReadyWatcher(this@LiveWatchContainerFragment).watch()
        }
    }

    /**
     * The loading page shows the room's liveBg taken from the view model's LiveWatch.
     */
    private fun createLoadingFragment(fragment: LiveWatchContainerFragment): Fragment {
        return LiveLoadingFragment.newInstance(fragment.containerViewModel.liveWatch.liveBg)
    }

    /**
     * Besides building the finish page, this marks finishShown, releases the biz fragment's rotate
     * helper while it is in landscape, and clears the privacy layer; it runs only when
     * replaceFragment calls the factory.
     */
    private fun createFinishFragment(fragment: LiveWatchContainerFragment): Fragment {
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
     * The room render area is set before the dispatchers are built and before the render-area
     * collector starts, so that collector's first value is already the full-screen area.
     */
    private fun initRenderAreaAndDispatchers() {
        updateRoomRenderArea()
        initVideoBackgroundDispatcher()

        initProomBackgroundDispatcher()
        collectRenderAreaState()
    }

    /**
     * Uses viewLifecycleOwner, so it can only run once the view exists; a new call replaces the
     * previous dispatcher.
     */
    private fun initVideoBackgroundDispatcher() {
        videoBackGroundDispatcher = VideoBackGroundDispatcher(
            viewLifecycleOwner.lifecycleScope,
            containerViewModel.feedFlow,
            renderInfoDispatcher.getRenderInfoFlow()
        )
    }

    /**
     * Watches the render list for cloud-game entries and attaches the TCR view the first time any
     * appear. tcrCreated is local to this call, so the view is attached at most once per call even
     * when repeatOnResumed restarts the collector.
     */
    private fun initChatSync() {
        // Shared with the collector across repeated collections
        var tcrCreated = false
        repeatOnResumed(Lifecycle.State.CREATED) {
            renderInfoDispatcher
                .getRenderInfoFlow()
                .map { it.filter { i -> i.isCloudGame } }
                .distinctUntilChanged()
                .collect {
                    if (it.isNotEmpty() && !tcrCreated) {
                        tcrCreated = true
                        showTcrView()
                    }
                }
        }
    }

    /**
     * Each RenderArea emitted by the holder is handed to RenderAreaCollector, restarted by
     * repeatOnResumed.
     */
    private fun collectRenderAreaState() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            renderAreaHolder
                .renderAreaState
                .collect(RenderAreaCollector(this@LiveWatchContainerFragment))
        }
    }

    private fun initProomBackgroundDispatcher() {
        proomBackgroundDispatcher = PRoomBackgroundDispatcher(
            viewLifecycleOwner.lifecycleScope
        )
    }

    /**
     * The delegate gets the child fragment manager, a lookup of the nX layer and a callback that
     * forwards its H5 calls to sendH5Call; the lookup uses requireView, so it throws if invoked
     * while there is no view.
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
        return fragment.requireView().findViewById(R.id.nX)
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
     * Returns early when a LiveBottomTouchFragment already sits in the bottom touch layer;
     * commit() is asynchronous, so the fragment is found there only after the transaction has
     * executed.
     */
    internal fun addBottomTouchFragment() {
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
     * Runs on the fragment's lifecycleScope, so the login handling survives a view rebuild but
     * stops when the fragment is destroyed.
     */
    private fun handleUserLogin(uid: String) {
        lifecycleScope.launch {
            UserLoginSuccessHandler(uid, this@LiveWatchContainerFragment).run()
        }
    }

    /**
     * lastBizOpenTime is refreshed on every call, even when the biz fragment already exists, and
     * getStartTime returns it. The view model's visible delay is consumed only when a new fragment
     * is built.
     */
    internal fun addBizFragment() {
        lastBizOpenTime = System.currentTimeMillis()
        var existBizFragment = childFragmentManager.findFragmentById(R.id.Jz)
        if (existBizFragment is LiveBizFragment) {
            return
        }
        existBizFragment = LiveBizFragment.newInstance(
            liveWatch,
            getCachedRelateId(),
            containerViewModel.consumeVisibleDelay()
        )
        childFragmentManager.beginTransaction()
            .replace(R.id.Jz, existBizFragment, "LiveBizViewModel")
            .commit()
    }

    private val logEnable = PreferenceManagerLite.getBooleanPref("hostin_log", false)

    private var coordinatorRef: LiveFeatureGuideCoordinator? = null

    /**
     * Falls back to an empty Rect when no viewport extra was passed.
     */
    private val viewportExtra: Rect by lazy {
        BundleCompat.getParcelable(requireArguments(), "key_viewport_extra", Rect::class.java)
            ?: Rect(0, 0, 0, 0)
    }

    /**
     * Restarted each time the lifecycle reaches STARTED and cancelled when it drops below, using
     * the fragment lifecycle rather than the view's.
     */
    private fun LifecycleCoroutineScope.toggleLoadingFrag(): Job {
        return launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                ToggleLoadingAction(this@LiveWatchContainerFragment).execute()
            }
        }
    }

    private fun handleWatchTime() {
        launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
            containerViewModel.mainWatchingState.collect(WatchTimeCollector(this@LiveWatchContainerFragment))
        }
    }

    /**
     * Example: setChatBlocked(true) with no watch block sends true; setChatBlocked(false)
     * afterwards sends false only if setWatchBlocked has not set blocked.
     */
    private fun refreshBlockState() {
        containerViewModel.setBlockedInput(blocked || created)
    }

    /**
     * Attaches the TCR view at index 0 of the oX layer, below its other children; the !! throws if
     * there is no view or no such layer.
     */
    private fun showTcrView() {
        val group = view?.findViewById(R.id.oX) as ViewGroup?
        tcrDelegate.attachToParent(group!!, 0)
    }

    /**
     * Uses add, not replace, so a second call stacks another DyViewFragment in the Uz layer and
     * dyViewFragment points to the newest one. The four collectors run on the new fragment's own
     * lifecycleScope and end when that fragment is destroyed.
     */
    internal fun addDyViewFragment(layout: DyLiveLayout) {
        val fragment = DyViewFragment.newInstance(
            DyViewFragment.Companion.DyViewArgs(liveWatch.authorId, liveWatch.relateId, isProom(),getPublicRoom()?:"")
        )
        fragment.configureDyRoomEvents(containerViewModel.roomEventsPublic)
        childFragmentManager.commit {
            add(R.id.Uz, fragment, "DyViewFragment")
        }
        dyViewFragment = fragment
        fragment.lifecycleScope.launch {
            fragment.launchDyLayout(layout)
        }
        fragment.lifecycleScope.launch {
            dyMessageFlow.collect(DyViewUpdateCollector(fragment))
        }
        fragment.lifecycleScope.launch {
            commandFlow.collect(DyInvokeCollector(fragment))
        }
        fragment.lifecycleScope.launch {
            fragment.watchVisibility(this@LiveWatchContainerFragment)
        }
    }

    /**
     * 显示隐私页面
     */
    internal fun showPrivacyFragment() {
        // Refreshes lastBizOpenTime even when the privacy page is already shown; a new page is
        // only built when the iB layer holds none.
        lastBizOpenTime = System.currentTimeMillis()
        if(childFragmentManager.findFragmentById(R.id.iB) is LivePrivacyFragment){
            return
        }
        val privacyFragment = LivePrivacyFragment.newInstance()
        childFragmentManager.beginTransaction()
            .replace(R.id.iB, privacyFragment, "LivePrivacyFragment")
            .commit()
    }

    /**
     * Runs only when the guide is enabled and its overlay exists, both set in onCreateView, and
     * when some ancestor or the activity provides guide pages; the gesture dispatcher may be null.
     * The upgrade migration runs before the coordinator is built, and the coordinator is released
     * in onDestroyView.
     */
    private fun initLiveFeatureGuide() {
        if (!guideEnabled) return
        val overlay = featureGuideOverlay ?: return
        val dispatcher = generateSequence(parentFragment) { it.parentFragment }
            .filterIsInstance<LiveGestureDispatcher>()
            .firstOrNull() ?: activity as? LiveGestureDispatcher
        val container = generateSequence(parentFragment) { it.parentFragment }
            .filterIsInstance<LiveFeatureGuidePageProvider>()
            .firstOrNull() ?: activity as? LiveFeatureGuidePageProvider ?: return
        val manager = NewUserGuideManager.getInstance()
        LiveFeatureGuideUpgradeMigration.migrate(AppEnv.getVersionName())
        val coordinator = LiveFeatureGuideCoordinator(
            LiveFeatureGuideStore(),
            LiveFeatureGuidePolicy(),
            overlay,
            CoroutineLiveFeatureGuideScheduler(viewLifecycleOwner.lifecycleScope),
            DeviceLocalDayProvider,
            { type, snapshot -> createGuideRenderRequest(manager, type, snapshot) },
            LiveFeatureGuideMoreDialogSource(this),
        )
        coordinatorRef = coordinator
        featureGuideCoordinator = coordinator
        viewLifecycleOwner.lifecycleScope.launch {
            observeLiveFeatureGuide(viewLifecycleOwner.lifecycle, dispatcher, coordinator, container, this@LiveWatchContainerFragment)
        }
    }

    private var preBizJob: Job? = null

    private var hasResumed = false

    private var resumeTime = 0L

    private val listenerLazy: Lazy<Listener?> = lazy { findListener() }

    private val backPressedCallbackLazy: Lazy<OnBackPressedCallback> = lazy { createBackPressedCallback() }

    private val fromLazy: Lazy<String> = lazy { readFromKey(this) }

    private val viewPortExtraLazy: Lazy<Rect> = lazy { viewportExtra }

    private val widgetStateFlowLazy: Lazy<SharedFlow<WidgetStateAction>> = lazy { createWidgetStateFlow() }

    private val widgetStateActions: MutableSharedFlow<WidgetStateAction> = MutableSharedFlow(0, 1000, BufferOverflow.DROP_OLDEST)

    private val liveLayoutState: MutableStateFlow<SealedLiveLayoutState> = MutableStateFlow(NO_LAYOUT)

    /**
     * 把控件状态的事件流共享到页面生命周期内
     */
    private fun createWidgetStateFlow(): SharedFlow<WidgetStateAction> =
        widgetStateFlow.shareIn(lifecycleScope, SharingStarted.Eagerly, 0)

    /**
     * Any earlier pending build is cancelled first, then the coroutine waits for the first
     * LiveFeed in feedFlow before replacing the biz layer. It runs on the view lifecycle scope, so
     * destroying the view while waiting adds nothing.
     */
    internal fun addWatchPreFragment() {
        if (childFragmentManager.findFragmentById(R.id.Jz) is LivePreBizFragment) return
        preBizJob?.takeIf { it.isActive }?.cancel()
        preBizJob = viewLifecycleOwner.lifecycleScope.launch {
            val liveWatchFlow = containerViewModel.feedFlow
            val first = liveWatchFlow.filterIsInstance<LiveFeed>().first()
            val title = first.author?.getVerifiedName() ?: ""
            val category = first.feed_ext?.sub_title_name ?: ""
            val panDescription = UserUtilsLite.isLogin()

            val fragment = LivePreBizFragment.newInstance(
                LivePreBizData(
                    title,
                    category,
                    containerViewModel.audioOnState.value,
                    login = panDescription,
                )
            )
            fragment.config(containerViewModel.audioOnState)
            childFragmentManager.beginTransaction().replace(R.id.Jz, fragment, "LivePreBizFragment").commit()
        }
    }

    /**
     * 根据引导类型生成引导的渲染请求
     */
    private fun createGuideRenderRequest(
        manager: NewUserGuideManager,
        type: LiveFeatureGuideType,
        snapshot: LiveFeatureGuideSnapshot
    ): LiveFeatureGuideRenderRequest {
        // Every guide type maps to its text from NewUserGuideManager; only VIDEO_ZOOM passes the
        // snapshot's video area, and it uses its own numeric argument.
        return when (type) {
            LiveFeatureGuideType.LIVE_SWITCH ->
                LiveFeatureGuideRenderRequest(type, manager.getLiveSwitchGuide(), 234)
            LiveFeatureGuideType.MORE_ANCHOR ->
                LiveFeatureGuideRenderRequest(type, manager.getMoreAnchorGuide(), 234)
            LiveFeatureGuideType.CLEAR_SCREEN ->
                LiveFeatureGuideRenderRequest(type, manager.getClearScreenGuide(), 234)
            LiveFeatureGuideType.RESTORE_CLEAR_SCREEN ->
                LiveFeatureGuideRenderRequest(type, manager.getRestoreClearScreenGuide(), 234)
            LiveFeatureGuideType.VIDEO_ZOOM ->
                LiveFeatureGuideRenderRequest(type, manager.getVideoZoomGuide(), 250, snapshot.videoArea)
        }
    }

    /**
     * 更新 Render 区域
     */
    internal fun applyRenderArea(area: Rect) {
        // Sizes and places the kh layer inside the root FrameLayout. Example: Rect(0, 200, 1080,
        // 808) gives width 1080, height 608, left margin 0 and top margin 200. Returns without
        // change when there is no view, no layer or no FrameLayout params.
        val rootView = view ?: return
        val mediaView = rootView.findViewById<View>(R.id.kh) ?: return
        val layoutParams =
            mediaView.layoutParams as? FrameLayout.LayoutParams
                ?: return
        layoutParams.width = area.width()
        layoutParams.height = area.height()
        layoutParams.leftMargin = area.left
        layoutParams.topMargin = area.top
        mediaView.layoutParams = layoutParams
    }

    private fun isPRLayout(): Boolean {
        return getLiveFeed()?.isPRLayout() == true
    }

    /**
     * Returns at once when the state layer holds no LiveLoadingFragment.
     */
    internal suspend fun awaitLoadingFragment() {
        (childFragmentManager.findFragmentById(R.id.BA) as? LiveLoadingFragment)?.fadeOut()
    }

    /**
     * The callback is registered with the activity's dispatcher tied to this fragment's lifecycle
     * the first time the lazy value is read; a back press is treated as leaving toward the mini
     * window.
     */
    private fun createBackPressedCallback(): OnBackPressedCallback =
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            val value = containerViewModel.simplePreview.value
            StringBuilder().append("handle onBackPress callback simpleState:").append(value)
            switchToMini(true, listener?.getAnchorAvatar() ?: "", listener?.getAnchorName() ?: "", false)
        }

    /**
     * Returns false only when room_business, lowercased, contains "person_single". Example:
     * "person_single_x" gives false, "party" gives true, and a null or empty value gives true.
     */
    private fun isMicBlocked(): Boolean {
        val roomBusiness =
            getLiveFeed()?.room_business?.lowercase(Locale.getDefault()) ?: ""
        var isminuiAndNotPrivate =
            !(roomBusiness.isNotEmpty()) || !(roomBusiness.contains("person_single"))
        return isminuiAndNotPrivate
    }

    /**
     * 检测是否是主播的 UserBean
     * 类型 1、38、13-15 且带有主播 uid
     */
    private fun isAnchorUser(userBean: UserBean): Boolean {
        val type = userBean.type

        return (type == 1
                || type == 38
                || type in 13..15) && !TextUtils.isEmpty(userBean.anchorBean?.uid)
    }

    /**
     * 更新 RoomRenderArea
     */
    private fun updateRoomRenderArea() {
        // Uses the full screen size and the display mode; it also runs on every configuration
        // change, so the area follows rotation.
        val activity = requireActivity()
        val renderRect = getScreenRect(activity)
        val proportion = renderRect.width()
        val height = renderRect.height()
        val roomRenderArea =
            RoomRenderArea(
                DisplayUtils.getDisplayMode() == 1,
                Size(proportion, height)
            )
        renderAreaHolder.setRenderArea(roomRenderArea)
    }

    /**
     * 先在父 Fragment 链上查找 Listener，找不到再使用 Activity
     */
    private fun findListener(): Listener? {
        // Starts from parentFragment, so a nested chain is searched from the nearest parent
        // outward before the activity.
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is Listener) {
            parent = parent.parentFragment
        }
        return parent as? Listener ?: activity as? Listener
    }

    /**
     * While the bottom touch fragment is mid-scale the touch state is left alone; otherwise the
     * video rect is restored and any active scale is finished.
     */
    internal fun checkBottomTouchFragment() {
        val fragment =
            childFragmentManager.findFragmentById(R.id.vB) as? LiveBottomTouchFragment
        if (fragment?.isScaling() == true) return
        resetTouchState()
    }

    private fun readLiveWatch(): LiveWatch {
        return BundleCompat.getParcelable(requireArguments(), "key_live_watch", LiveWatch::class.java)!!
    }

    /**
     * 私人派对中，把创建信息交给派对的 Holder
     */
    private fun notifyPersonalPartyCreated() {
        // Only in a person room; the nearest GetPersonalPartyHolder among ancestors, else the
        // activity, launches its finish screen with the public room id and startTime.
        if (isPersonRoom()) {
            var parent: Fragment? = parentFragment
            while (parent != null && parent !is GetPersonalPartyHolder) {
                parent = parent.parentFragment
            }
            val holder = parent as? GetPersonalPartyHolder ?: activity as? GetPersonalPartyHolder
            holder?.getCreateInfoHolder()?.launchFinishActivity(activity, getPublicRoom(), startTime)
        }
    }

    private fun findLiveVideoFragment(): LiveVideoFragment? {
        return childFragmentManager.findFragmentById(containerViewId) as? LiveVideoFragment
    }

    /**
     * from is always a String here, so this is its integer parse or 0. Example: "12" gives 12 and
     * "abc" gives 0.
     */
    private val fromKeyLazy = lazy<Int> {
        when (val value: Any? = from) {
            is String -> value.toIntOrNull() ?: 0
            is Number -> value.toInt()
            else -> 0
        }
    }

    /**
     * Same nearest-ancestor walk as findBottomTouchContainer; once the loop fails, the activity is
     * the only fallback that can match.
     */
    private fun findPagerContainer(): PagerContainer? {
        var parent: Fragment? = parentFragment
        while (parent != null) {
            if (parent is PagerContainer) {
                return parent
            }
            parent = parent.parentFragment
        }
        return (parentFragment as? PagerContainer ?: activity as? PagerContainer)
    }

    private val bottomTouchContainer: Lazy<LiveBottomTouchContainer?> = lazy { findBottomTouchContainer(this) }

    internal val streamDispatcher: LiveStreamDispatcher get() = liveStreamDispatcher

    private val positionFlow = MutableStateFlow(0)

    /**
     * The linking state set by setLinking; it is read by isHideAllPkEffect, exposed mutable by
     * compositePkActiveState and handed to the RN layout manager.
     */
    private val booleanStateFlow = MutableStateFlow(false)

    /**
     * The mic state set by onMicStateChanged; it is one of the inputs of buildRenderInfoFlow.
     */
    private val booleanFlow = MutableStateFlow(false)

    private val proomBackGroundDispatcher: PRoomBackgroundDispatcher get() = proomBackgroundDispatcher

    private val renderInfoFlowLazy: Lazy<StateFlow<List<WatchRenderInfo>>> = lazy { buildRenderInfoFlow(this) }

    private val bizLayoutStateFlow = MutableStateFlow<SealedLiveLayoutState>(NO_LAYOUT)

    private val jsonEventFlow = MutableSharedFlow<JSONObject>(0, 1000, BufferOverflow.SUSPEND)

    internal val commandFlow = MutableSharedFlow<JSONObject>(0, 1000, BufferOverflow.SUSPEND)

    /**
     * True between a scale becoming active and resetTouchState, so the ancestor hears one start
     * and one finish per scale.
     */
    private var containerActivated = false

    // One-shot guard of goNext.
    private var nextRequested = false

    // The tag of the room's current layout (RoomSyncFilterCollector drops layouts of another tag).
    private var pendingIndex = 0

    internal fun observeRoomSync(
        scope: CoroutineScope,
        syncFlow: StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>,
        isProom: Boolean
    ) {
        // A party room (proom) keys its layout by the public room id and the p_layout name; any
        // other room uses its relateId and live_layout. The stream flow below is always keyed by
        // the live relateId.
        val relateId = if (isProom) {
            getPublicRoom() ?: ""
        } else {
            getLiveWatch().relateId
        }
        val dyLayout = syncFlow.dyLayoutFlow(relateId, if (isProom) "p_layout" else "live_layout", scope)
        // The synced layout, extra-params layouts and biz layouts feed one flow; values arriving
        // while the fragment is not added are dropped, and the state starts at NO_LAYOUT.
        val layoutFlow = merge(dyLayout, layoutStateFlow, bizLayoutStateFlow)
        handleLiveLayout(
            scope,
            layoutFlow.filter { isAdded }.stateIn(
                scope,
                SharingStarted.Eagerly,
                NO_LAYOUT
            )
        )
        val streamDataFlow = syncFlow.streamFlow(getLiveWatch().relateId).filterNotNull()
        launchStreamHandler(scope, streamDataFlow)

        // Link-room tracking runs only outside party rooms, so getLinkRoomHolder stays null there.
        if (!isProom) {
            startLinkRoom(scope, syncFlow)
        }

        proomBackGroundDispatcher.setProomInfoFlow(syncFlow.proomInfoFlow(getPublicRoom() ?: "", scope).filterNotNull())

        // The RN layout manager is built once per fragment and reused; each call starts it again
        // in the given scope with the new sync flow.
        if (rnLayoutManager == null) {
            rnLayoutManager = WatchRNLayoutManager(this, getRenderAreaHolder(), renderInfoDispatcher,
                { uid -> showGiftPanel(this, uid) },
                { height -> onContentHeightChanged(this, height) },
                { event -> onRoomViewsEvent(this, event) },
                { background -> onDyBackground(this, background) },
                { isUse -> onRoomLayoutChanged(this, isUse) }
            )
        }
        rnLayoutManager?.start(scope, syncFlow, getLiveWatch().relateId, getLiveWatch().authorId, booleanStateFlow)
    }

    private fun notifyWatchStart(scope: LifecycleCoroutineScope): Job {
        return scope.launch {
            repeatOnLifecycle(state = Lifecycle.State.CREATED) {
                // Fully qualified so the top-level function of that name is called instead of this
                // member.
                com.bralefen.detail.watch.live.notifyWatchStart(this@LiveWatchContainerFragment)
            }
        }
    }

    private fun observeLinkRoomFollow(scope: CoroutineScope, linkRoomState: StateFlow<SealedLink>) {
        scope.launch {
            LinkRoomFollowObserver(linkRoomState, this@LiveWatchContainerFragment).invoke()
        }
    }

    /**
     * Clears the render list and the position flow together, so readers of either see the page as
     * empty.
     */
    internal fun resetPositionState() {
        renderInfoDispatcher.updateRenderInfos(emptyList())
        positionFlow.update {
            0
        }
    }

    internal fun getBackPressedCallback(): OnBackPressedCallback {
        return backPressedCallback.value
    }

    /**
     * The video rect is restored on every call; the ancestor notifications are sent only if a
     * scale had been activated.
     */
    private fun resetTouchState() {
        (findLiveVideoFragment()?.restoreLastRect())
        if (!containerActivated) {
            return
        }
        containerActivated = false
        getBottomTouchContainer()?.onScaleActiveChanged(false)
        getBottomTouchContainer()?.onScaleFinished()
    }

    override fun getRenderInfoFlow(): StateFlow<List<WatchRenderInfo>> {
        return renderInfoFlowLazy.value
    }

    private fun getCachedRelateId(): String {
        return liveWatch.relateId
    }

    override fun isPartyRoom(): Boolean {
        val feed = getLiveFeed()
        return feed != null && feed.isPartyRoom()
    }

    private fun getFollowManagerImpl(): FollowManagerImpl {
        return followManager
    }

    /**
     * Returns null when the biz layer holds no LiveBizFragment or it shows no dialog.
     */
    internal fun openLiveFeatureGuideMoreDialog(): LiveFeatureGuideDialogHandle? {
        val fragment = childFragmentManager.findFragmentById(com.bralefen.R.id.Jz)
        val bizFragment = fragment as? LiveBizFragment ?: return null
        val dialog = bizFragment.showGuessDialog() ?: return null
        return GuideMoreDialogHandle(dialog)
    }

    // A room opened from a preview goes back to it: the screen that opened the room.
    private fun backToPreviousPage() {
        activity?.finish()
    }

    /**
     * Used only by defaultViewModelProviderFactory, so the view model is built from this page's
     * LiveWatch and the application.
     */
    private fun createViewModel() = LiveWatchContainerViewModel(liveWatch, requireActivity().application)

    private fun getLiveWatch(): LiveWatch {
        return liveWatch
    }

    private fun getPager(): PagerContainer? {
        return pagerContainer
    }

    private fun getBottomTouchContainer(): LiveBottomTouchContainer? {
        return bottomTouchContainer.value
    }

    /**
     * The width and height are not used; any size change just asks the view model to recalculate.
     */
    internal fun onSizeChanged(width: Int, height: Int) {
        containerViewModel.onRecaleSize()
    }

    /**
     * Returns early when the media layer already holds a fragment, so repeated state emissions add
     * nothing. The fragment built is the same whatever isPeek is; isPeek only enters the log
     * string.
     */
    private fun ensureLiveVideoFragment(isPeek: Boolean) {
        val position = position
        val proom = isProom()
        // The message is built but never printed
        val log = "ensureLiveVideoFragment() called with: " +
                "isPeek = $isPeek" +
                ",position:$position" +
                ",isProom,$proom"
        if (childFragmentManager.findFragmentById(containerViewId) != null) {
            return
        }
        // The screen rect comes from the screenRect lazy, so it is the one measured on first use.
        val liveVideoFragment = LiveVideoFragment.newInstance(getLiveWatch(), getScreenRect(), position)
        liveVideoFragment.config(
            containerViewModel.audioOnState,
            streamDispatcher.streamDataFlow.filterNotNull(),
            containerViewModel.preVisible
        )
        timeline.markPlayStart()
        // Committed at once, so that the next state's check finds the fragment in the container.
        childFragmentManager.beginTransaction()
            .add(containerViewId, liveVideoFragment, "LiveVideoFragment")
            .commitNow()
    }

    /**
     * The holder is cleared when the scope completes, so getLinkRoomHolder and isMultiLink stop
     * seeing a room whose scope has ended.
     */
    private fun startLinkRoom(scope: CoroutineScope, syncFlow: StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>) {
        scope.coroutineContext[Job]?.invokeOnCompletion {
            linkRoomHolder = null
        }
        val linkRoom = LinkRoomManager(getLiveWatch().relateId, syncFlow, scope)
        linkRoom.observeLinkId()
        observeLinkRoomFollow(scope, linkRoom.linkState)
        linkRoomHolder = linkRoom
    }

    /**
     * Null when there is no feed or the feed has no public room.
     */
    internal fun getPublicRoom(): String? {
        val feed = getLiveFeed()
        return feed?.publicroom
    }



    private val screenRect : Lazy<Rect> = lazy { getScreenRect(requireActivity()) }

    private fun getScreenRect() = screenRect.value


    /**
     * The fragment gets beforeRemove first, an active scale is reset, and the removal runs at
     * once, even after state has been saved.
     */
    internal fun removeBottomTouchFragment() {
        val fragment = childFragmentManager.findFragmentById(R.id.vB)
        if (fragment != null) {
            (fragment as? LiveBottomTouchFragment)?.beforeRemove()
            if (containerActivated) {
                resetTouchState()
            }
            childFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        }
    }

    private fun getWidgetStateFlow(): SharedFlow<WidgetStateAction> = widgetStateFlow

    /**
     * The biz fragment gets prepareRemove before a synchronous removal.
     */
    internal fun removeLiveBizFragment() {
        val fragment = childFragmentManager.findFragmentById(R.id.Jz)
        if (fragment != null) {
            (fragment as? LiveBizFragment)?.prepareRemove()
            childFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        }
    }

    /**
     * nextRequested is set once and nothing here resets it, so one fragment asks its container to
     * move on at most once.
     */
    private fun goNext() {
        if (!nextRequested) {
            nextRequested = true
            // Nearest LiveWatchContainer among the parent fragments, otherwise the activity
            var parent = parentFragment
            while (parent != null && parent !is LiveWatchContainer) {
                parent = parent.parentFragment
            }
            val container = parent as? LiveWatchContainer ?: activity as? LiveWatchContainer
            container?.moveToNext(false, position)
        }
    }

    private fun releaseTcr() {
        tcrDelegate.releaseCloudGame()
    }

    /**
     * With toMini the listener gets onWatchReady for the mini window; otherwise the page list
     * activity is closed, and any other activity is left open.
     */
    private fun goNextMini(toMini: Boolean, avatar: String, nickName: String) {
        logMessage("LiveWatchContainer", "goNextMini:toMini:$toMini")
        if (toMini) {
            notifyRoomEnter(avatar, nickName)
        } else if (activity is WatchesList2Activity) {
            activity?.finish()
        }
    }

    /**
     * The reference is cleared even when the layer holds no DyViewFragment.
     */
    internal fun removeDyViewFragment() {
        dyViewFragment = null
        val fragment = childFragmentManager.findFragmentById(R.id.Uz) as? DyViewFragment ?: return
        childFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
    }

    private fun LifecycleCoroutineScope.handleBusinessState(): Job = launch {
        this@LiveWatchContainerFragment.launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
            BusinessStateLauncher(this@LiveWatchContainerFragment).run(this)
        }
    }

    /**
     * Removes synchronously, so the next ensureLiveVideoFragment sees the layer as empty.
     */
    internal fun removeLiveVideoFragment() {
        val currentPosition = position
        "removeLiveVideoFragment() called,position:$currentPosition"
        val fragment = childFragmentManager.findFragmentById(containerViewId)
        if (fragment != null) {
            childFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        }
    }

    @Deprecated("\u540e\u671f\u6539\u6210flow")
    private fun handleEventBus() {
        // EventBus registration follows this fragment's view lifecycle: it registers when the view
        // is created and unregisters when it is destroyed, so each view registers once.
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
                EventBusManager.getInstance().getEventBus().register(this@LiveWatchContainerFragment)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                EventBusManager.getInstance().getEventBus().unregister(this@LiveWatchContainerFragment)
            }
        })
    }

    /**
     * Removes whatever fragment the state layer holds, whether loading, buffering or finish.
     */
    internal fun removeLoadingFinishFragment() {
        val currentPosition = position
        "removeLoadingFinishFragment() called,position:$currentPosition"
        val fragment = childFragmentManager.findFragmentById(R.id.BA)
        if (fragment != null) {
            childFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        }
    }

    private fun LifecycleCoroutineScope.handleFeedState(): Job = launch {
        this@LiveWatchContainerFragment.launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
            FeedStateLauncher(this@LiveWatchContainerFragment).run(this)
        }
    }

    /**
     * The video goes in first, then the render area and dispatchers, then the biz and bottom touch
     * layers.
     */
    private fun setupWatchUi() {
        ensureLiveVideoFragment(false)
        initRenderAreaAndDispatchers()
        addBizFragment()
        addBottomTouchFragment()
    }

    private fun handleGoBackPre() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            viewModel.backToPreState.collect(GoBackPreCollector(this@LiveWatchContainerFragment))
        }
    }

    /**
     * Clears only the privacy layer, iB.
     */
    internal fun removeChildFragment() {
        val container = R.id.iB
        val manager = childFragmentManager
        manager.findFragmentById(container)?.let { fragment ->
            manager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        }
    }

    private var coroutineScope: CoroutineScope? = null

    private var isPaused = false

    private var isViewCreated = false

    private var lastEnterTime = 0L

    private val containerId = R.id.Mz

    private val hostInLogEnabled = PreferenceManagerLite.getBooleanPref("hostin_log", false)

    private fun LifecycleCoroutineScope.handleLiveClose(): Job =
        launch {
            repeatOnResumed(Lifecycle.State.CREATED) {
                LiveCloseHandler(this@LiveWatchContainerFragment).invoke(this)
            }
        }

    /**
     * replaceFragment receives the state layer, the tag and the factory for the new page.
     */
    private fun replaceLoadingFinish(
        tag: String,
        newInstance: () -> Fragment
    ) {
        "replaceLoadingFinish() called with: tag = $tag"
        replaceFragment(childFragmentManager, R.id.BA, tag, newInstance)
    }

    fun setProomPaused() {
        viewModel.setHasPending(true)
    }

    fun getListenerTitle(): String? {
        val ret = listener?.getAnchorId()
        return ret
    }

    override fun onMediaPositionChanged(
        uid: String?,
        pos: Int,
        rect: Rect,
        mediaViewPos: Int,
        full: Boolean
    ) {
        viewModel.emitViewEvent(DyViewEvent.UpdateRenderRectEvent(uid, pos, rect, mediaViewPos, full))
    }

    fun getListenerSubtitle(): String? {
        val ret = listener?.getAuthorId2()
        return ret
    }

    override fun onRoomExit() {
        switchToMini(false, "", "", false)
    }

    fun onPositionChanged() {
        listener?.onPageClosed(position)
    }

    /**
     * Throws a NullPointerException while no RoomSync exists.
     */
    override val syncKeyManager: SyncKeyManager
        get() = roomSync!!

    override fun onSeatUpdated(
        seat: String,
        video: Int,
        zoomable: Boolean,
        bigger: Boolean,
        cloudGame: String,
        disableClickOnMic: Boolean
    ) {
        viewModel.emitViewEvent(DyViewEvent.UpdateSeatVideoEvent(seat, video, zoomable, bigger, cloudGame, disableClickOnMic))
    }

    override val loginEvents: MutableSharedFlow<LoginEvent> get() = viewModel.loginEventsPublic

    /**
     * Dropped when the fragment is not added; otherwise handled in a coroutine on the fragment's
     * lifecycleScope.
     */
    override fun handleMethod(method: String?, params: JSONObject) {
        if (!isAdded) return
        lifecycleScope.launch {
            sendNomalDataByH5(params, method ?: "", this@LiveWatchContainerFragment)
        }
    }

    override fun onLinkControl(linkControl: LinkControlBean) {
        viewModel.onSeatMuteControlClick(linkControl)
    }

    override fun getStreamId(): String? {
        val ret = getLiveFeed()?.sn
        return ret
    }

    /**
     * The permission is stored in the view model first, so getPermission and isHostMode already
     * see it when it is sent on.
     */
    override fun onProomPermission(pRoomPermission: PRoomPermission) {
        viewModel.setPermission(pRoomPermission)
        viewModel.sendProomPermission(pRoomPermission)
    }

    override fun getProomLayoutEvents(): SharedFlow<DyProomLayoutEvent> {
        return viewModel.proomLayoutEventsPublic
    }

    override fun onScreenLandChanged(isLand: Boolean) {
        viewModel.setLandscape(isLand)
    }

    override fun handleFromAction(fromAction: String) {
        listener?.dispatchFromAction(fromAction)
    }

    /**
     * These forwards look up the ancestor container on every call instead of using the cached
     * bottomTouchContainer.
     */
    override fun onScaleFinished() {
        findBottomTouchContainer(this)?.onScaleFinished()
    }

    override fun onDragStart() {
        findBottomTouchContainer(this)?.onDragStart()
    }

    override fun onBackgroundChanged(dyBackground: DyBackground) {
        videoBackGroundDispatcher.setBackground(dyBackground)
    }

    override fun onUserRect(puser: ProomUser?, rect: Rect) {
        viewModel.onPlayVideo(puser, rect)
    }

    override fun compositePkActiveState(): MutableStateFlow<Boolean> {
        return booleanStateFlow
    }

    override fun onDragEnd() {
        findBottomTouchContainer(this)?.onDragEnd()
    }

    override fun selectAuthor(authorUid: String, select: Boolean) {
        viewModel.onSelectProomUser(authorUid, select)
    }

    /**
     * Only users with a non-empty uid are checked. Example: uids "a", "" and null give ["a"]. When
     * checkFollow calls back, a non-party room reports the page as closed.
     */
    override fun updateProomUsers(proomUsers: ProomUsers?) {
        viewModel.syncProomUsers(proomUsers)
        val uids = proomUsers?.users?.filter { user ->
            user.user?.uid?.isEmpty()?.not() == true
        }?.map { user -> user.user?.uid ?: "" }

        if (uids?.isNotEmpty() == true) {
            getFollowManagerImpl().checkFollow(uids) {
                if (isProom()) return@checkFollow
                listener?.onPageClosed(position)
            }
        }
    }

    /**
     * Party rooms ignore a failed entry; other rooms report the page as closed.
     */
    override fun onEnterRoomFailed() {
        if (isProom()) return
        listener?.onPageClosed(position)
    }

    /**
     * The state is emitted before the listener hears about it, both inside the launched coroutine.
     */
    override fun setLinking(isLinking: Boolean) {
        lifecycleScope.launch {
            booleanStateFlow.emit(isLinking)
            listener?.onMicStateChanged(isLinking)
        }
    }

    override val audioSpectrumSession: RoomAudioSpectrumSession?
        get() = childFragmentManager.findFragmentById(R.id.Jz).let {
            (it as? LiveBizFragment)?.getAudioSpectrumSession()
        }

    override fun showImageUrl(imgUrl: String?, fromSetting: Boolean) {
        proomBackGroundDispatcher
            .setPreviewBackground(DyBackground.ImageBackground(imgUrl ?: "", false, false))
    }

    fun getListenerAvatar(): String? {
        val ret = listener?.getAnchorAvatar()
        return ret
    }

    /**
     * Only an inactive-to-active change is handled; false is ignored here, and the active state is
     * cleared by resetTouchState.
     */
    override fun onScaleActiveChanged(active: Boolean) {
        if (!active || containerActivated) return
        containerActivated = true
        FinderEventsManager.onRoomActive()
        findBottomTouchContainer(this)?.onScaleActiveChanged(true)
    }

    override fun getWatchContainerEvents(): SharedFlow<WatchContainerEvent> {
        return viewModel.containerEventsPublic
    }

    fun getListenerName(): String? {
        val ret = listener?.getAnchorName()
        return ret
    }

    /**
     * The video fragment is told first, then the ancestor container.
     */
    override fun onScaleStateChanged(state: LiveVideoScaleGestureState) {
        findLiveVideoFragment()?.onScaleChanged(state)
        findBottomTouchContainer(this)?.onScaleStateChanged(state)
    }

    override fun hasGift(uid: String?): Boolean {
        return uid?.let { id ->
            dyViewFragment?.isSeatVisible(id)
        } == true
    }

    override fun showChatStream(chatStream: ChatStream) {
        streamDispatcher.setChatStream(chatStream)
    }

    override fun getSeatRect(uid: String?): Rect? {
        return uid?.let { id ->
            dyViewFragment?.getSeatRect(id)
        }
    }

    /**
     * Dy-extends params are ignored; any other params become the new layout in layoutStateFlow.
     */
    override fun handleExtraParams(params: JSONObject) {
        if (params.isDyExtends()) return
        layoutStateFlow.update { DyLiveLayout(params) }
    }

    private val immerseListenerLazy: Lazy<ImmerseStateListener?> = lazy { immerseStateListener }

    private val canLog = PreferenceManagerLite.getBooleanPref("hostin_log", false)

    // 开始计算观看时长的时间，小于0时观看时长为0
    internal var watchStartTime: Long = 0

    // 热度
    private var heat: Long = 0L

    private var heatMax: Long = 0L


    fun getImmerseListener(): ImmerseStateListener? {
        return immerseListenerLazy.value
    }

    /**
     * Passes the current render list and enterTime with the anchor's avatar and name for the mini
     * window.
     */
    fun notifyRoomEnter(avatar: String, nickName: String) {
        listener?.onWatchReady(
            liveWatch,
            renderInfoDispatcher.getRenderInfos(),
            getPublicRoom() ?: "",
            avatar,
            nickName,
            enterTime,
            position
        )
    }

    override fun getHeat(): Long {
        return heatMax
    }

    override fun updateHeat(currentHeat: Long, highHeat: Long) {
        heat = currentHeat
        if (highHeat > heatMax) {
            heatMax = highHeat
        }
        heatMax = highHeat
    }

    /**
     * Example: isClear true with TCR active shows the TCR view; isClear false, or no active TCR,
     * closes it.
     */
    override fun onClearScreen(isClear: Boolean) {
        if (isClear && tcrDelegate.isTcrActive()) {
            showTcrView()
        } else {
            tcrDelegate.closeTcr()
        }
    }

    fun onEmptyEvent() {
    }

    override fun getScreenLandState(): StateFlow<Boolean> = containerViewModel.landscapePublic

    override fun isMuted(): Boolean {
        return !containerViewModel.audioOnState.value
    }

    override fun onBlankClick() {

        containerViewModel.onAudienceClick()
    }

    /**
     * The first read only feeds the log string; the value returned is read again from the view
     * model.
     */
    override fun isPlaying(): Boolean {
        val peeking = containerViewModel.isPlaying()
        val currentPosition = position
        "isPeeking() called,$peeking,position:$currentPosition"
        return containerViewModel.isPlaying()
    }

    override fun setAsPrimary(asPrimary: Boolean) {
        containerViewModel.setPrimary(asPrimary)
        val peeking = isPlaying()
        "closePeek() called,isPeeking:$peeking,frag:$this"
    }

    /**
     * The surface is stored even when null, only a non-null surface goes to the biz layer's
     * surface listener, and the view event is emitted in both cases.
     */
    override fun onRenderSurfaceChanged(renderSurface: TargetScreenSurface?) {
        targetScreenSurface = renderSurface
        if (renderSurface != null) {
            val fragment = childFragmentManager.findFragmentById(R.id.Jz)
            val listener = fragment as? LiveVideoEnhanceSurfaceReadyListener
            listener?.onSurfaceReady(renderSurface)
        }
        containerViewModel.emitViewEvent(DyViewEvent.SetLiveVideoRenderSurfaceEvent(renderSurface))
    }

    /**
     * False when no preview flow has been bound through bindLinkingState.
     */
    fun isPreviewing(): Boolean {
        return containerViewModel.getPreviewFlow()?.value ?: false
    }

    override fun onPageClicked() {
        listener?.onPageShown(position)
    }

    override fun onMicStateChanged(onMic: Boolean) {
        val isStart = onMic
        lifecycleScope.launch {
            booleanFlow.emit(isStart)
            listener?.onMicStateChanged(isStart)
        }
    }

    override fun onVirtualSelected() {
        lifecycleScope.launch {
            widgetStateFlow.emit(WidgetStateAction.ArBgChange)
        }
    }

    /**
     * The lazy shares widgetStateFlow eagerly on the fragment's lifecycleScope with no replay, so
     * late collectors get no past actions.
     */
    override fun widgetStateFlow(): SharedFlow<WidgetStateAction> {
        return widgetStateFlowLazy.value
    }

    /**
     * An empty JSON object is ignored; any other object becomes the biz layout, tagged with this
     * page's position.
     */
    override fun handleJsonData(jsonData: JSONObject, handleByClick: Boolean) {
        val params = jsonData
        if (params.isEmptyObject()) {
            return
        }
        bizLayoutStateFlow.update {
            DyLiveLayout(params, position)
        }
    }

    override fun onLayoutApplied() {
        containerViewModel.emitViewEvent(DyViewEvent.DyLayoutOverEvent)
    }

    override fun onWindowRectChanged(rect: DyRootRectInWindow) {
        containerViewModel.emitViewEvent(DyViewEvent.FirstRenderEvent(rect))
    }

    /**
     * Marks the view model as watching and the timeline's first frame, in that order.
     */
    override fun onVideoRendered() {
        containerViewModel.markWatching()
        timeline.onFirstFrame()
    }

    /**
     * Passes null in the m3u8 slot; onSecretStreamStarted uses the same call with its m3u8.
     */
    override fun onStreamReady(
        sn: String?,
        usign: String?,
        channel: String?,
        videoUrl: String?,
        encode: String?
    ) {
        containerViewModel.onPrivacyAuthorized(sn, null, channel, usign, videoUrl, encode)
    }

    override fun onVideoError() {
        containerViewModel.checkLiveState()
    }

    override fun onUserClick(puser: ProomUser?, type: Int) {

        containerViewModel.onSeatUserClick(puser, type)
    }

    override fun int2user(uid: String, userIcon: String?) {

        containerViewModel.onFollowClick(uid, userIcon)
    }

    override fun setWatchBlocked(blocked: Boolean) {
        this.blocked = blocked

        refreshBlockState()
    }

    override val permission: PRoomPermission?
        get() = containerViewModel.getPermission()

    override fun setSaveLiveFeeds(lives: List<SaveLiveFeed>) {
        val list = lives
        saveLiveFeeds.clear()
        saveLiveFeeds.addAll(list)
    }

    override fun getMiniView(): View? {
        return view
    }

    /**
     * The local flow is updated first, then the info goes to the nearest ancestor holder or the
     * activity. The walk starts at parentFragment, so this fragment, itself a holder, is not
     * called again.
     */
    override fun setVideoInfo(info: LiveVideoInfo) {

        liveVideoInfoFlow.update {
            info
        }

        // 沿父Fragment链向上查找，找不到时再交给Activity
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is LiveVideoInfoHolder) {
            parent = parent.parentFragment
        }
        val holder = parent as? LiveVideoInfoHolder
            ?: activity as? LiveVideoInfoHolder
        holder?.setVideoInfo(info)
    }

    override fun getRenderAreaHolder(): RenderAreaHolder {

        return renderAreaHolder
    }

    override fun setRenderArea(area: RenderArea) {
        renderAreaHolder.setRenderArea(area)
    }

    override fun getSeatIndex(seat: String): Int? {
        return dyViewFragment?.getSeatPosition(seat)
    }

    override fun getScalePolicy(): LiveVideoScalePolicy {
        return containerViewModel.scalePolicy.value
    }

    override val renderAreaState: StateFlow<RenderArea>
        get() = renderAreaHolder.renderAreaState

    override val contentHeightFlow: StateFlow<Int>
        get() = dyContentHeightFlow

    /**
     * Ordinary rooms return the video dispatcher's state; party rooms get a new combined StateFlow
     * on each call, in which a non-null party background wins over the video background.
     */
    override fun backgroundState(): StateFlow<DyBackground> {
        var flow: StateFlow<DyBackground> = videoBackGroundDispatcher.videoBackgroundState
        if (isProom()) {
            val backgroundState = combine(
                proomBackGroundDispatcher.backgroundState,
                flow
            ) { proomBackground, videoBackground ->
                proomBackground ?: videoBackground
            }
            flow = backgroundState.stateIn(
                viewLifecycleOwner.lifecycleScope,
                SharingStarted.Eagerly,
                getDefaultBackground()
            )
        }
        return flow
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(this, LiveWatchContainerViewModel::class.java) {
            createViewModel()
        }

    /**
     * Seconds since watchStartTime, or 0 while it is negative. Example: start at 5_000 ms and now
     * at 65_500 ms gives 60.
     */
    override fun getWatchTime(): Long {
        if (watchStartTime < 0L) {
            return 0L
        }
        return (SystemClock.elapsedRealtime() - watchStartTime) / 1000
    }

    // ---------------------------------------------------------
    // H5 与 Dy 通信相关
    // ---------------------------------------------------------

    override fun onMessage(msg: Message) {
        lifecycleScope.launch {
            when (msg.what) {
                AuchorOperateLiveTypeConstant.OPERATE_TYPE_TOP_OFFSET_CHANGE -> {
                    val top = msg.obj as? Double ?: 0.0
                    setTopOffset(top)
                }
                AuchorOperateLiveTypeConstant.OPERATE_TYPE_DIALOG_SHOW -> {
                    val isShown = msg.arg1 == 1
                    listener?.setSwipeDisabled(isShown)
                }
                AuchorOperateLiveTypeConstant.OPERATE_TYPE_H5_COMMON_EVENT -> {
                    listener?.onCommonEvent(
                        position, (msg.obj as? LiveRoomCommonEventData),
                        SystemClock.elapsedRealtime() - watchStartTime
                    )
                }
                AuchorOperateLiveTypeConstant.OPERATE_TYPE_AR_BG_CHANGE -> {
                    onVirtualSelected()
                }
            }
        }
    }

    fun setTopOffset(top: Double) {
        rnLayoutViewModel.setTop(top)
    }

    override fun getDyViewEvents(): MutableSharedFlow<DyViewEvent> =
        containerViewModel.viewEventsPublic

    /**
     * Falls back to LiveWatchFeedCache, filled in onSaveInstanceState, when the view model holds
     * no LiveFeed.
     */
    override fun getLiveFeed(): LiveFeed? {

        return containerViewModel.getFeed() as? LiveFeed
            ?: LiveWatchFeedCache.find(containerViewModel.relateId)
    }

    fun notifyFeedChanged() {
        val feed = containerViewModel.getFeed() as? LiveFeed
        if (feed != null) {
            listener?.onFeedChanged(position, feed)
        }
    }

    /**
     * Example: "person_single" and "person_party" are person rooms; null, "" and "party" are not.
     */
    fun isPersonRoom(): Boolean {
        val roomBusiness = getLiveFeed()?.room_business
        if (!roomBusiness.isNullOrEmpty()) {
            return roomBusiness.startsWith("person")
        }
        return false
    }

    override fun getChannel(): String? {
        return getLiveFeed()?.relay?.channel
    }

    private val viewModel by viewModelLazy

    private var needFinish = false

    /**
     * Null for a null or empty uid; the RN layout's rect is preferred, then the first render info
     * with that uid.
     */
    override fun getGiftBounds(uid: String?): Rect? {
        if (uid.isNullOrEmpty()) {
            return null
        }


        rnLayoutManager?.getRenderRectForUid(uid)?.let { return it }

        return renderInfoDispatcher.getRenderInfos().firstOrNull { it.uid == uid }?.rect
    }

    override val videoInfoFlow: StateFlow<LiveVideoInfo>
        get() = liveVideoInfoFlow

    override fun isHideAllPkEffect(): Boolean = booleanStateFlow.value

    override fun isProom(): Boolean = getLiveFeed()?.isPRoom ?: false

    override fun getTargetScreenSurface(): TargetScreenSurface? = targetScreenSurface

    override fun onWidgetInfo(widgetExtInfo: WidgetExtInfo) {

        lifecycleScope.launch {
            widgetStateFlow.emit(
                WidgetStateAction.SetWidgetExtInfo(widgetExtInfo)
            )
        }

    }

    override val viewActions: Flow<ViewAction>
        get() = viewActionFlow

    fun releaseBizState() {
        viewModel.sendUpdateMiniLayout()
    }

    fun isLiveBizActive(): Boolean {
        return viewModel.getHasPending()
    }

    override fun switchToMini(
        toMini: Boolean,
        avatar: String,
        nickName: String,
        fromMiniBtn: Boolean
    ) {
        logMessage(TAG, "onLiveEnd:goBackToPre:${liveWatch.goBackToPre}:fromMiniBtn:$fromMiniBtn")
        // Rooms opened to go back to a previous page either offer the leave dialog or close the
        // activity, never the mini window.
        if (liveWatch.goBackToPre) {
            // The leave dialog needs exactly 4 saved feeds, a request for the mini window, a room
            // that is not a party room, no finish page and no earlier dialog; needFinish makes the
            // next call go straight back.
            if (saveLiveFeeds.size == 4 && toMini && liveWatch.liveFeed?.isPRoom != true && !finishShown && !needFinish) {
                LeaveSaveFragment.newInstance(saveLiveFeeds, liveWatch.authorId)
                    .show(childFragmentManager, "LeavingSaveFragment")
                needFinish = true
                return
            }
            backToPreviousPage()
            return
        }
        // The mini button skips the auto-float setting check and goes straight to goNextMini.
        if (fromMiniBtn) {
            goNextMini(toMini, avatar, nickName)
            return
        }
        logMessage(TAG, "onLiveEnd:isWatchLiveAutoFloatEnable:${PreferenceManager.isWatchLiveAutoFloatEnable()}")
        // With auto float off, the same dialog rule applies; otherwise only the page list activity
        // is closed, and the mini window is never opened.
        if (!PreferenceManager.isWatchLiveAutoFloatEnable()) {
            if (saveLiveFeeds.size == 4 && toMini && liveWatch.liveFeed?.isPRoom != true && !finishShown && !needFinish) {
                LeaveSaveFragment.newInstance(saveLiveFeeds, liveWatch.authorId)
                    .show(childFragmentManager, "LeavingSaveFragment")
                needFinish = true
                return
            }
            if (activity is WatchesList2Activity) {
                activity?.finish()
            }
            return
        }
        // Reached only with auto float on and not from the mini button.
        goNextMini(toMini, avatar, nickName)
    }

    override fun switchVideoUrl(videoUrl: String?, fromSetting: Boolean) {
        proomBackGroundDispatcher.setPreviewBackground(
            DyBackground.VideoBackground(
                videoUrl ?: "", 2, true, 1, false
            )
        )
    }

    override fun onEnterRoom() {
        viewModel.markFinished()
    }

    override fun onUserStateChanged(uid: String, enabled: Boolean) {
        lifecycleScope.launch {
            widgetStateFlow.emit(
                WidgetStateAction.SwitchCamera
            )
        }
    }

    /**
     * Leaves the simple preview, asks the nearest LiveWatchContainer, or else the activity, to
     * show this position full, then tells the listener the screen was cleared.
     */
    override fun onAutoGo(isAuto: Boolean) {
        FinderEventsManager.onLeaveRoom(true)

        viewModel.setSimplePreview(false)
        var p = parentFragment
        while (p != null && p !is LiveWatchContainer) {
            p = p.parentFragment
        }
        (p as? LiveWatchContainer ?: activity as? LiveWatchContainer)?.setWatchFull(
            true, position
        )
        listener?.onClearScreen()
    }

    fun isWelcomeFeed(): Boolean {
        return TextUtils.equals(getLiveFeed()?.business_level_3, "welcome")
    }

    override fun onCloseRoom(fromRelease: Boolean) {
        proomBackGroundDispatcher.setPreviewBackground(null)
    }

    override fun onStreamStopped() {
        viewModel.markFinished()
    }

    override fun updateHeight(height: Int) {
        dyContentHeightFlow.update { height }
    }

    /**
     * The listener passes the max lifecycle state it was created with to onLifecycleStateChanged
     * once the pager's transaction has run.
     */
    override fun createPostEventListener(maxLifecycleState: Lifecycle.State): FragmentStateAdapter.FragmentTransactionCallback.OnPostEventListener {
        return FragmentStateAdapter.FragmentTransactionCallback.OnPostEventListener {
            onLifecycleStateChanged(maxLifecycleState, this@LiveWatchContainerFragment)
        }
    }


    /**
     * Draws the biz layer and the dynamic layout layer into separate bitmaps and blends them at
     * the biz layer's size; returns null when either view is missing.
     */
    override fun getScreenshot(): Bitmap? {
        val v1: View? = view?.findViewById(R.id.Jz)
        val v2: View? = view?.findViewById(R.id.Uz)
        val b1 = v1?.let {
            Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                .apply {
                    it.draw(
                        Canvas(this)
                    )
                }
        }
        val b2 = v2?.let {
            Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                .apply {
                    it.draw(
                        Canvas(
                            this
                        )
                    )
                }
        }

        if (b1 == null || b2 == null) return null

        return BitmapShaderUtils.blendBitmaps(b1, b2, b1.width, b1.height)
    }

    override fun refresh() {
        viewModel.onClearSelectProomUser()
    }

    override fun setGiftDisabled(disable: Boolean) {
        listener?.setTouchDisabled(disable)
    }

    /**
     * Ignored when not added; the action carries whether this is a non-party room along with the
     * clicked id.
     */
    override fun onViewClicked(id: String) {
        if (!this@LiveWatchContainerFragment.isAdded) {
            return
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewActionFlow.emit(ViewAction.Click(!isProom(), id))
        }
    }

    /**
     * Null entries are dropped before the speakers reach the view model.
     */
    override fun onAudioVolumeIndication(
        speakers: Array<IMineRtcListener.AudioVolumeInfo?>?, totalVolume: Int
    ) {
        viewModel.onAudioVolumeIndication(speakers?.filterNotNull()?.toTypedArray(), totalVolume)
    }

    /**
     * Recomputes the room render area so it matches the new screen size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateRoomRenderArea()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val position = position
        "Container create,position:$position,this:$this"
        timeline.markCreate()
    }

    /**
     * Layers are added bottom to top, so later ones draw above: kh, media, the dynamic layout and
     * cloud-game layers, title, glow, float window, person card, challenge, bottom touch, biz,
     * glow view, state, privacy and, when enabled, the guide overlay.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val ctx = requireContext()
        // Read on each view creation; onDestroyView sets it back to false until the next one.
        guideEnabled = WatchConfig.isFeatureGuideEnabled()

        val viewRoot = FrameLayout(ctx).apply {
            setBackgroundColor(Color.BLACK)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val rnContainer = FragmentContainerView(ctx).apply {
            id = R.id.kh
        }

        viewRoot.addView(rnContainer, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        val mediaContainer = FragmentContainerView(ctx).apply {
            id = R.id.Mz
        }
        viewRoot.addView(mediaContainer, ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
        ))
        // The dynamic layout over the video, and the cloud-game views the TCR delegate attaches.
        for (layerId in intArrayOf(R.id.Uz, R.id.nX, R.id.oX)) {
            viewRoot.addView(FrameLayout(ctx).apply { id = layerId }, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }

        val titleContainer = FragmentContainerView(ctx).apply {
            id = R.id.title_container
        }

        viewRoot.addView(titleContainer, ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
        ))

        val glowContainer = FragmentContainerView(ctx).apply {
            id = R.id.glow_container
        }

        viewRoot.addView(glowContainer, ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
        ))


        val extensionFloatWindowContainer = FragmentContainerView(ctx).apply {
            id = R.id.extension_float_window_container
        }

        viewRoot.addView(extensionFloatWindowContainer, ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
        ))


        val personCardContainer = FrameLayout(ctx).apply {
            id = R.id.person_card_container
        }
        viewRoot.addView(personCardContainer, ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
        ))

        val climaxChallengeContainer = FragmentContainerView(ctx).apply {
            id = R.id.climax_challenge_container
        }
        viewRoot.addView(climaxChallengeContainer, ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
        ))


        val bizContainer = FragmentContainerView(ctx).apply {
            id = R.id.Jz
        }
        // The bottom touch layer sits under the room's controls.
        viewRoot.addView(FragmentContainerView(ctx).apply { id = R.id.vB }, bizContainer.let { ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT) })
        viewRoot.addView(bizContainer, ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
        ))

        val glowView0 = FragmentContainerView(ctx).apply {
            id = R.id.glow_view
        }
        viewRoot.addView(glowView0, ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
        ))
        // Loading, buffering and finish states, then the privacy page, cover the room.
        for (layerId in intArrayOf(R.id.BA, R.id.iB)) {
            viewRoot.addView(FragmentContainerView(ctx).apply { id = layerId }, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
        if (guideEnabled) {
            featureGuideOverlay = LiveFeatureGuideOverlay(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            }
            viewRoot.addView(featureGuideOverlay)
        }
        return viewRoot
    }

    /**
     * The leave is reported only when an ObserverToMini is found and is not in mini mode; with no
     * such observer, enterTime is kept and nothing is reported.
     */
    override fun onDestroy() {
        super.onDestroy()
        Ogre3DController.getInstance().release()
        if (enterTime != 0L) {
            var parent = parentFragment
            while (parent != null && parent !is ObserverToMini) {
                parent = parent.parentFragment
            }
            val mini = parent as? ObserverToMini ?: activity as? ObserverToMini
            if (mini != null && !mini.isMiniMode()) {
                reportLeave(enterTime)
                enterTime = 0L
            }
        }

        notifyPersonalPartyCreated()
    }

    /**
     * The guide coordinator is released before the view goes, and the touch state is reset unless
     * a scale is still running.
     */
    override fun onDestroyView() {
        featureGuideCoordinator?.release()
        featureGuideCoordinator = null
        featureGuideOverlay = null
        guideEnabled = false
        checkBottomTouchFragment()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onEventMainThread(userBean: UserBean) {
        if (isAnchorUser(userBean)) {
            handleUserLogin(userBean.anchorBean?.uid ?: "")
        }

        val uid = userBean.mUserId ?: return

        if (userBean.type == 3) {
            val currentFeedAuthorId = getLiveFeed()?.authorId
            if (TextUtils.equals(currentFeedAuthorId, uid)) {
                if (userBean.errno != 0) {
                    if (TextUtils.isEmpty(userBean.errmsg)) {
                        ToastUtils.showResToast(BaseApplication.getContext(), com.bralefen.im.R.string.follow_failed)
                    } else {
                        ToastUtils.showTextToast(BaseApplication.getContext(), userBean.errmsg)
                    }
                    return
                } else {
                    ToastUtils.showResToast(activity, com.bralefen.im.R.string.follow_succeeded)
                }
            }
        }

        // Follow-related operation types mapped to the resulting follow state
        val newStatus = when(userBean.type) {
            3 -> true
            4 -> false
            28 -> false
            else -> null
        }
        if (newStatus != null) {
            getFollowManagerImpl().updateFollowState(uid, newStatus)
            val currentFeedAuthorId = getLiveFeed()?.authorId
            if (TextUtils.equals(currentFeedAuthorId, uid)) {
                getLiveFeed()?.author?.apply {
                    followed = newStatus
                }
                containerViewModel.let {
                    val commonEventData = it.getCommonEventData()
                    it.setCommonEventData(commonEventData?.copy(followed = newStatus))
                }
            }
        }

    }

    /**
     * finished is set first; a room meant to go back ends its activity, and the page list activity
     * is closed, while any other activity stays open.
     */
    override fun onFinish() {
        finished = true
        when {
            getLiveWatch().goBackToPre -> {
                backToPreviousPage()
            }
            activity is WatchesList2Activity -> {
                activity?.finish()
            }
        }
    }

    /**
     * Same work as the RESUMED branch of onLifecycleStateChanged, so both paths leave the view
     * model and timeline in one state.
     */
    override fun onResume() {
        super.onResume()
        containerViewModel.onDetach()
        timeline.markLoadingStart()
    }

    /**
     * Caches the feed under its relateid so getLiveFeed can still find it after the view model
     * loses it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LiveWatchFeedCache.add(getLiveFeed()?.relateid, getLiveFeed())
    }

    /**
     * initLiveFeatureGuide runs first because it needs the overlay built in onCreateView.
     * pauseObserver is added last; a LifecycleRegistry brings a new observer up to the current
     * state, so it gets onCreate now and onStart and onResume later.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLiveFeatureGuide()
        val scope = viewLifecycleOwner.lifecycleScope
        scope.handleBusinessState()
        scope.handleFeedState()
        launchProomReadyHandler(scope)
        handleWatchTime()
        processContainerState()
        scope.toggleLoadingFrag()
        notifyWatchStart(scope)
        scope.handleLiveClose()
        handleGoBackPre()
        handleEventBus()
        launchWatchList2Handler(scope)
        handleMergeStream(scope)
        launchPrivacyHandler(scope)
        initChatSync()

        initRenderAreaAndDispatchers()
        collectVideoScalePolicy()
        lifecycle.addObserver(pauseObserver)
    }

    override fun bindLinkingState(proomLinkingPlayerState: MutableStateFlow<Boolean>?) {
        containerViewModel.setPreviewFlow(proomLinkingPlayerState)
    }

    override fun isLiveLinkActive(): Boolean {
        return containerViewModel.lowLatencyFlow.value == true
    }

    /**
     * The timeline marks a slide entry only when playback was not already running.
     */
    override fun peek() {
        if (!containerViewModel.isPlaying()) {
            timeline.markSlideEnter()
        }
        containerViewModel.resumePlayback()
    }

    override fun onStreamFps(uid: String?, streamBean: FpsInfo?) {
        containerViewModel.onVideoInfoChanged(uid, streamBean)
    }

    override fun onSpeaking(uid: String?, speak: Boolean) {

    }

    override fun onRenderInfoChanged(renderInfo: List<WatchRenderInfo>) {
        renderInfoDispatcher.updateRenderInfos(renderInfo)
    }

    override fun removeRelatedItem(id: String?, removeRelate: Boolean) {
        val relateId = id
        containerViewModel.sendMultiRoomLinkId(relateId, removeRelate)
    }

    override val scrollStateFlow: StateFlow<Int>?
        get() = listener?.getPositionFlow()

    override fun onSeatRole(seat: String, asHost: Boolean, asGuest: Boolean) {
        containerViewModel.onSeatEmptyClick(seat, asHost, asGuest)
    }

    /**
     * Never suspends; with no collector, or a full buffer, older items are lost as chatSyncFlow's
     * buffer settings decide.
     */
    override fun onChatSync(chatSyncBean: ChatSyncBean) {
        chatSyncFlow.tryEmit(chatSyncBean)
    }

    override fun getLinkRoomHolder(): LinkRoomHolder? {
        return linkRoomHolder
    }

    /**
     * Any state handed in, such as the pager's saved state, is discarded, so the fragment always
     * starts fresh.
     */
    override fun setInitialSavedState(state: Fragment.SavedState?) {
        super.setInitialSavedState(null)
    }

    /**
     * True only for a person room whose room_business contains "person_single"; see isMicBlocked.
     */
    fun canPeek(): Boolean {
        return isPersonRoom() && !isMicBlocked()
    }

    /**
     * Ignored when not added; the emit runs in a coroutine and waits while dyMessageFlow's buffer
     * is full.
     */
    override fun handleParams(params: JSONObject) {
        if (isAdded) {
            lifecycleScope.launch {
                val flow = dyMessageFlow
                flow.emit(params)
            }
        }
    }

    override fun setLowLatency(lowLatency: Boolean) {
        containerViewModel.setLowLatency(lowLatency)
    }

    override fun onPlayStream(
        uid: String?,
        sn: String?,
        pullUrl: String?,
        encode: String?,
        usign: String?,
        rect: Rect,
        viewPos: Int,
        muteAudio: Boolean
    ) {
        containerViewModel.onPlayMediaView(
            uid,
            sn,
            pullUrl,
            encode,
            usign,
            rect,
            viewPos,
            muteAudio
        )
    }

    override fun onVideoBackground(dyBackground: DyBackground) {
        videoBackGroundDispatcher.setBackground(dyBackground)
    }

    fun resetTcr() {
        tcrDelegate.closeTcr()
    }

    /**
     * Throws a NullPointerException while no RoomSync exists.
     */
    override val syncDataFlow: StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>
        get() = roomSync!!.getSyncStates()

    private val mHostinLogEnabled = PreferenceManagerLite.getBooleanPref("hostin_log", false)

    /**
     * Looked up by onDestroy among ancestors or the activity to decide whether the leave should be
     * reported.
     */
    interface ObserverToMini {
        fun isMiniMode(): Boolean
    }

    override fun onPrivacyEnded() {
        resetTouchState()
    }

    private var enterRoomTime: Long = 0

    override fun onCommentGameCall(method: String?, callback: String?, params: JSONObject?) {
        tcrDelegate.onCommentGameCall(method, callback, params)
    }

    /**
     * True when the listener's current position is above 0, false when there is no listener.
     */
    fun hasOtherWatches(): Boolean {
        return (listener?.getCurrentPosition() ?: 0) > 0
    }

    override fun onSecretStreamStarted(
        sn: String?,
        m3u8: String?,
        channel: String?,
        usign: String?,
        videoUrl: String?,
        encode: String?
    ) {
        containerViewModel.onPrivacyAuthorized(sn, m3u8, channel, usign, videoUrl, encode)
    }

    override fun reloadFeed() {
        containerViewModel.onDetach()
        // the feed is dropped and asked again, so the room's business goes and comes back with it
        containerViewModel.feedFlow.value = null
        containerViewModel.checkLiveState()
    }

    override fun onStopStream(uid: String) {
        containerViewModel.onContributeClick(uid)
    }

    /**
     * The time of the last addBizFragment or showPrivacyFragment call, 0 before either.
     */
    override fun getStartTime(): Long {
        return lastBizOpenTime
    }

    override fun getTcrEventListener(): TcrEventListener {
        return tcrDelegate
    }


    override fun getLiveId(): String? = liveWatch.relateId

    override fun getAuthorId(): String? = liveWatch.authorId

    override fun getPartyId(): String? = getPublicRoom()

    override fun getRoomId(): String? = liveWatch.relateId

    // A linked room holds the id of the room it is linked with.
    override fun isMultiLink(): Boolean = linkRoomHolder?.linkRoomId?.value.isNullOrEmpty().not()

    override fun isLandscape(): Boolean = containerViewModel.landscapePublic.value

    override fun isAlive(): Boolean = !containerViewModel.isFinished()

    // Input stays blocked while the room blocks watching or its chat.
    override fun setChatBlocked(blocked: Boolean) {
        created = blocked
        refreshBlockState()
    }

    override fun refreshState() {
        containerViewModel.checkLiveState()
    }

    override fun onProomSettingChanged() {
        dyViewFragment?.recalculateSize()
    }

    override fun onSecretStreamStopped() {
        containerViewModel.markFinished()
    }

    override fun isInteractionBlocked(): Boolean = containerViewModel.blockedState.value

    override fun canShowGuide(): Boolean = !containerViewModel.simplePreview.value

    override fun isHostMode(): Boolean = containerViewModel.getPermission()?.hostLink == true

    override fun isGuestMode(): Boolean = containerViewModel.getPermission()?.guestLink == true

    internal fun setRenderReady(ready: Boolean) {
        readyFlow.value = ready
    }

    // The video keeps its zoom only while the scale policy allows it.
    internal fun updateVideoScale() {
        if (!containerViewModel.scalePolicy.value.enabled) {
            findLiveVideoFragment()?.restoreLastRect()
        }
    }

    /**
     * Returns the tag set by setPendingIndex, not the pager position.
     */
    internal fun getPagePosition(): Int = pendingIndex

    internal fun setPendingIndex(index: Int) {
        pendingIndex = index
    }
}
