package com.bralefen.detail.watch.live

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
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
import com.bralefen.detail.watch.live.biz.RNLayoutViewModelStoreOwner
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveBottomTouchContainer
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.biz.dy.listener.DySettingHolder
import com.bralefen.detail.watch.live.biz.follow.FollowManagerHolder
import com.bralefen.detail.watch.live.biz.follow.FollowManagerImpl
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
import com.bralefen.detail.watch.live.dyview.DyBackground
import com.bralefen.detail.watch.live.dyview.DyViewFragment
import com.bralefen.detail.watch.live.event.WatchContainerEvent
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideDialogHandle
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideOverlay
import com.bralefen.detail.watch.live.preview.LivePreBizFragment
import com.bralefen.detail.watch.live.proom.proomInfoState
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.stream.LiveStreamDispatcher
import com.bralefen.detail.watch.live.stream.streamFlow
import com.bralefen.detail.watch.live.sync.RoomSync
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.live.syncbiz.NO_LAYOUT
import com.bralefen.detail.watch.live.syncbiz.SealedLink
import com.bralefen.detail.watch.live.syncbiz.SealedLiveLayoutState
import com.bralefen.detail.watch.live.syncbiz.dyLayoutState
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.detail.watch.live.video.PRoomBackgroundDispatcher
import com.bralefen.detail.watch.live.video.config
import com.bralefen.detail.watch.live.watchstate.finish.LiveFinishFragment
import com.bralefen.event.LiveRoomViewsEvent
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.finish.fragment.LeaveSaveFragment
import com.bralefen.h5plugin.H5CommentGameListener
import com.bralefen.live.leave.SaveLiveFeed
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.tcr.GetTcrEventListener
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 容器
 */
class LiveWatchContainerFragment : BaseFragment(),
    WatchFragmentListener, PeekFragment,
    LiveVideoFragment.Listener,
    HasDefaultViewModelProviderFactory,
    LiveBottomTouchContainer,
    LiveFeedContainer,
    LivePreBizFragment.Listener,
    LiveVideoInfoHolder, SyncDataFlowHolder, DyViewFragment.Listener,
    WatchRenderInfoHolder, OnWidgetExtInfoChanged, ChatSyncObserver, DyViewHolder,
    ViewActionHolder, GetLinkRoomHolder, LiveBizFragment.Listener, FollowManagerHolder,
    DyContentHeightDispatcher, LiveBizContainer, LiveFinishFragment.Listener,
    MultiLinkMicFragment.OnWidgetChangeListener, CaptionFragment.OnFragmentInteractionListener,
    H5CommentGameListener, GetTcrEventListener, LiveBizFragment.ClearScreenListener,
    LeaveSaveFragment.FinishListener, ScreenLandLisenter, LivePrivacyFragment.Listener,
    DyGiftHolder, DySettingHolder, GetRenderAreaHolder, RenderAreaHolder,
    SeatRectProvider, PKEffectController, RNLayoutViewModelStoreOwner {
    private lateinit var viewModelLazy: Lazy<LiveWatch>

    private lateinit var liveWatchLazy: Lazy<String>


    private lateinit var fromKeyLazy: Lazy<String>

    private lateinit var timeline: LiveWatchContainerTimeline


    private lateinit var saveLiveFeeds: List<SaveLiveFeed>

    private lateinit var liveVideoInfoFlow: MutableStateFlow<LiveVideoInfo>

    private lateinit var pagerContainer: Lazy<PagerContainer?>


    private fun findPagerContainer(): PagerContainer? {
        var parent: Fragment? = parentFragment
        while (parent != null) {
            if (parent is PagerContainer) {
                return parent
            }
            parent = parent.parentFragment
        }
        // Walks up the parent-fragment chain and returns the nearest ancestor that implements
        // PagerContainer. If no ancestor does, the host activity is tried, and the result is null
        // when neither implements it.
        return (parentFragment as? PagerContainer ?: activity as? PagerContainer)
    }

    private lateinit var bottomTouchContainer: Lazy<LiveBottomTouchContainer?>


    private lateinit var backPressedCallback: Lazy<OnBackPressedCallback>

    private lateinit var streamDispatcher: LiveStreamDispatcher


    private lateinit var positionFlow: MutableStateFlow<Int>

    private lateinit var renderAreaHolder: RenderAreaHolder

    private lateinit var followManager: Lazy<FollowManagerImpl>
    private lateinit var chatSyncFlow: MutableSharedFlow<ChatSyncBean>

    private lateinit var booleanStateFlow: MutableStateFlow<Boolean>
    private lateinit var viewActionFlow: MutableSharedFlow<ViewAction>
    private lateinit var renderInfoDispatcher: WatchRenderInfoDispatcher
    private lateinit var booleanFlow: MutableStateFlow<Boolean>
    private lateinit var widgetStateFlow: MutableSharedFlow<WidgetStateAction>

    private lateinit var proomBackGroundDispatcher: PRoomBackgroundDispatcher
    private lateinit var renderInfoFlowLazy: Lazy<StateFlow<List<WatchRenderInfo>>>

    private var scope: CoroutineScope? = null

    private var roomSync: RoomSync? = null

    private lateinit var layoutStateFlow: MutableStateFlow<SealedLiveLayoutState>
    private lateinit var bizLayoutStateFlow: MutableStateFlow<SealedLiveLayoutState>
    private lateinit var jsonEventFlow: MutableSharedFlow<JSONObject>
    private lateinit var commandFlow: MutableSharedFlow<JSONObject>
    private var enterTime = 0L
    // layout
    private var rnLayoutManager: WatchRNLayoutManager? = null
    /**
     * containerActivated is true only while a scale gesture is active. resetTouchState uses it so
     * the reset does not run twice.
     */
    private var created = false
    private var containerActivated = false

    private var featureGuideOverlay: LiveFeatureGuideOverlay? = null
    private var guideEnabled = false


    private fun observeRoomSync(
        scope: CoroutineScope,
        syncFlow: StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>,
        isProom: Boolean
    ) {
        // A party room is keyed by its public room id, or by an empty string when there is none.
        // Other rooms use the LiveWatch relateId. The sync key also differs: "p_layout" versus
        // "live_layout".
        val relateId = if (isProom) {
            getPublicRoomId() ?: ""
        } else {
            getLiveWatch().relateId
        }
        val dyLayout = dyLayoutState(syncFlow, relateId, if (isProom) "p_layout" else "live_layout", scope)
        // The three layout sources are merged, so whichever emits last wins. The sync-driven
        // layout does not take priority over the local layout flows.
        val layoutFlow = merge(dyLayout, layoutStateFlow, bizLayoutStateFlow)
        // The isAdded filter drops layout updates that arrive after the fragment is detached.
        // Eager sharing with NO_LAYOUT means handleLiveLayout has a value straight away, before
        // any source emits.
        handleLiveLayout(
            scope,
            layoutFlow.filter { isAdded }.stateIn(
                scope,
                SharingStarted.Eagerly,
                NO_LAYOUT
            )
        )
        // The stream flow is always keyed by the LiveWatch relateId, even in a party room where
        // the layout uses the public room id.
        val streamDataFlow = streamFlow(syncFlow, getLiveWatch().relateId)
        launchStreamHandler(scope, streamDataFlow)

        // Link-room handling starts only for rooms that are not party rooms.
        if (!isProom) {
            startLinkRoom(scope, syncFlow)
        }

        // The party-room info flow is set for every room type, with an empty id when there is no
        // public room id.
        proomBackGroundDispatcher.setProomInfoFlow(proomInfoState(syncFlow, getPublicRoomId() ?: "", scope))

        // The layout manager is built only once and reused. Each call still restarts it on the
        // given scope, so its work follows that scope's lifetime.
        if (rnLayoutManager == null) {
            rnLayoutManager = WatchRNLayoutManager(this, getRenderAreaHolder(), renderInfoDispatcher,
                { uid -> showGiftPanel(this, uid) },
                { height -> onContentHeightChanged(this, height) },
                { event -> onRoomViewsEvent(this, event) },
                { background -> onDyBackground(this, background) },
                { isUse -> onRoomLayoutChanged(this, isUse) }
            )
        }
        // The stream and layout lookups in the manager use the LiveWatch relateId and authorId,
        // not the party-room id.
        rnLayoutManager?.start(scope, syncFlow, getLiveWatch().relateId, getLiveWatch().authorId, booleanStateFlow)
    }

    private fun notifyWatchStart(scope: LifecycleCoroutineScope): Job {
        return scope.launch {
            repeatOnLifecycle(state = Lifecycle.State.CREATED) {
            }
        }
    }

    private fun observeLinkRoomFollow(scope: CoroutineScope, linkRoomState: StateFlow<SealedLink>) {
        scope.launch {
            linkRoomState.collect { }
        }
    }

    /**
     * Render infos are cleared before the position resets to 0, so no stale render info stays
     * paired with the reset position.
     */
    private fun resetPositionState() {
        renderInfoDispatcher.updateRenderInfos(emptyList())
        getPositionStateFlow().update {
            0
        }
    }
    private val containerViewId: Int = R.id.Mz

    private var position: Int = 0

    /**
     * The preference is read once, when the fragment instance is created. Later changes to it are
     * not picked up by this instance.
     */
    private val hostinLogEnabled = PreferenceManagerLite.getBooleanPref("hostin_log", false)

    private fun getBackPressedCallback(): OnBackPressedCallback {
        return backPressedCallback.value
    }

    private fun resetTouchState() {
        (getLiveVideoFragment()?.restoreLastRect())
        // The remaining teardown runs once per activation. The containerActivated flag is cleared
        // before the bottom container is notified.
        if (!containerActivated) {
            return
        }
        containerActivated = false
        // The bottom container first gets the inactive state and then the finish signal.
        getBottomTouchContainer()?.onScaleActiveChanged(false)
        getBottomTouchContainer()?.onScaleFinished()
    }

    private fun getRenderInfoFlow(): StateFlow<List<WatchRenderInfo>> {
        return renderInfoFlowLazy.value
    }

    private fun getCachedRelateId(): String {
        return fromKeyLazy.value
    }

    private fun isPartyRoom(): Boolean {
        val feed = getLiveFeed()
        // A missing feed counts as not a party room.
        return feed != null && feed.isPartyRoom()
    }

    companion object {
        /**
         * Returns an empty string when "key_from" is absent. requireArguments() throws if the
         * fragment has no arguments at all.
         */
        private fun readFromKey(socialWatchFragment: LiveWatchContainerFragment): String {
            return socialWatchFragment.requireArguments().getString("key_from", "")
        }

        private fun readPositionArgument(socialWatchFragment: LiveWatchContainerFragment): Int {
            // Returns position 0 when "key_position" is absent.
            return socialWatchFragment.requireArguments().getInt("key_position", 0)
        }

        private fun onLifecycleStateChanged(lifecycleState: Lifecycle.State, fragment: LiveWatchContainerFragment) {
            when (lifecycleState) {
                Lifecycle.State.STARTED -> {
                    fragment.getContainerViewModel().onPause()
                    fragment.timeline.reset()
                }

                Lifecycle.State.RESUMED -> {
                    fragment.getContainerViewModel().onDetach()
                    fragment.timeline.markLoadingStart()
                }

                else -> Unit
            }
        }

        private fun onStreamEnd(fragment: LiveWatchContainerFragment) {
            fragment.getContainerViewModel().onProomUsersFollowStateUpdate()
        }

        /**
         * combine emits only after all four flows have produced a value. After that, any of them
         * re-emits the current render infos. The other three values are discarded and serve only
         * to re-trigger the flow.
         */
        private fun buildRenderInfoFlow(fragment: LiveWatchContainerFragment): StateFlow<List<WatchRenderInfo>> {
            return combine(
                fragment.getContainerViewModel().mainWatchingState,
                fragment.renderInfoDispatcher.renderInfoFlow,
                fragment.booleanFlow,
                fragment.getContainerViewModel().lowLatencyFlow()
            ) { _, renderInfos, _, _ ->
                renderInfos
            }.stateIn(fragment.lifecycleScope, SharingStarted.Eagerly, emptyList())
        }

        private fun showGiftPanel(fragment: LiveWatchContainerFragment, uid: String) {
            fragment.getContainerViewModel()
                .emitContainerEvent(WatchContainerEvent.ShowGiftPanelEvent(uid))
        }

        private fun onContentHeightChanged(fragment: LiveWatchContainerFragment, height: Double) {
            fragment.setTopOffset(height)
        }

        private fun onRoomViewsEvent(fragment: LiveWatchContainerFragment, event: LiveRoomViewsEvent) {
            fragment.getRnLayoutViewModel().onRoomViews(event)
        }

        private fun onDyBackground(fragment: LiveWatchContainerFragment, dyBackground: DyBackground) {
            fragment.setVideoBackground2(dyBackground)
        }

        private fun onRoomLayoutChanged(fragment: LiveWatchContainerFragment, isUse: Boolean) {
            fragment.getRnLayoutViewModel().onRoomLayout(isUse)
        }

        private fun findBottomTouchContainer(fragment: LiveWatchContainerFragment): LiveBottomTouchContainer? {
            var parent: Fragment? = fragment.parentFragment
            while (parent != null) {
                if (parent is LiveBottomTouchContainer) {
                    return parent
                }
                parent = parent.parentFragment
            }
            return (fragment.parentFragment as? LiveBottomTouchContainer ?: fragment.activity as? LiveBottomTouchContainer)
        }

        private fun createFollowManager(fragment: LiveWatchContainerFragment): FollowManagerImpl {
            // The follow manager runs on lifecycleScope, so its work is cancelled when the
            // fragment is destroyed.
            return FollowManagerImpl(fragment.lifecycleScope)
        }
    }

    private fun getFollowManagerImpl(): FollowManagerImpl {
        return followManager.value
    }

    private fun openLiveFeatureGuideMoreDialog(): LiveFeatureGuideDialogHandle? {
        // Returns null when the fragment in R.id.Jz is not a LiveBizFragment or has no guess
        // dialog.
        val fragment = childFragmentManager.findFragmentById(com.bralefen.R.id.Jz)
        val bizFragment = fragment as? LiveBizFragment ?: return null
        val dialog = bizFragment.getGuessDialog() ?: return null
        return object : LiveFeatureGuideDialogHandle {
        }
    }

    private fun getLiveWatch(): LiveWatch {
        return viewModelLazy.value
    }

    private fun getPager(): PagerContainer? {
        return pagerContainer.value
    }

    private fun getBottomTouchContainer(): LiveBottomTouchContainer? {
        return bottomTouchContainer.value
    }

    private fun onSizeChanged(width: Int, height: Int) {
        getContainerViewModel().onRecaleSize()
    }

    private fun ensureLiveVideoFragment(isPeek: Boolean) {
        val position = getPosition()
        val proom = isProom()
        // The message is built but never printed
        val log = "ensureLiveVideoFragment() called with: " +
                "isPeek = $isPeek" +
                ",position:$position" +
                ",isProom,$proom"
        // If a fragment already occupies the container, no second video fragment is added.
        // Repeated calls or restored state therefore leave the existing one in place.
        if (childFragmentManager.findFragmentById(containerViewId) != null) {
            return
        }
        val liveVideoFragment = LiveVideoFragment.newInstance(getLiveWatch(), getScreenRect(), getPosition())
        liveVideoFragment.config(
            getContainerViewModel().audioOn,
            streamDispatcher.getStreamDataFlow(),
            getContainerViewModel().preVisible
        )
        // The play start is marked before the transaction is committed. commit() runs
        // asynchronously, so the fragment is attached later than this mark.
        timeline.markPlayStart()
        childFragmentManager.beginTransaction()
            .add(containerViewId, liveVideoFragment, "LiveVideoFragment")
            .commit()
    }

    interface Listener {
        fun onWatchReady(
            liveWatch: LiveWatch,
            mediaInfos: List<WatchRenderInfo>,
            proomId: String,
            avatar: String,
            nickName: String,
            lastEnterTime: Long,
            position: Int
        )
        fun onMicStateChanged(onMic: Boolean)
        fun onCommonEvent(position: Int, commonEventData: LiveRoomCommonEventData?, duration: Long)

        fun onPageClosed(position: Int)

        fun onPageShown(position: Int)

        fun onPageSelected(position: Int)

        fun onClearScreen()

        fun dispatchFromAction(fromAction: String)

        fun setSwipeDisabled(disable: Boolean)

        fun setTouchDisabled(disable: Boolean)

        fun onFeedChanged(position: Int, feed: LiveFeed)

        fun getCurrentPosition(): Int

        fun getPositionFlow(): StateFlow<Int>

        fun getAnchorName(): String?

        fun getAnchorAvatar(): String?

        fun getAuthorId2(): String?

        fun getAnchorId(): String?
    }

}
