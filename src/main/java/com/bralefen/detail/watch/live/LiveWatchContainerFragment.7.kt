package com.bralefen.detail.watch.live

import android.graphics.Rect
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

import com.engine.logfile.logMessage
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.chat.ChatSyncBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.WatchesTcrDelegate
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.PeekFragment
import com.bralefen.detail.watch.WatchFragmentListener
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.detail.watch.live.biz.ChatSyncObserver
import com.bralefen.detail.watch.live.biz.LiveBizFragment
import com.bralefen.detail.watch.live.biz.RNLayoutViewModel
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
import com.bralefen.detail.watch.live.core.WatchRenderInfoHolder
import com.bralefen.detail.watch.live.core.WidgetStateAction
import com.bralefen.detail.watch.live.dyview.DyViewFragment
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideCoordinator
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideOverlay
import com.bralefen.detail.watch.live.preview.LivePreBizFragment
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.sync.RoomSync
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.live.sync.createSyncKeys
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkRoomHolder
import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkRoomManager
import com.bralefen.detail.watch.live.watchstate.finish.LiveFinishFragment
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.finish.fragment.LeaveSaveFragment
import com.bralefen.h5plugin.H5CommentGameListener
import com.bralefen.lifecycle.launchRepeatOnLifecycle
import com.bralefen.live.leave.SaveLiveFeed
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.tcr.GetTcrEventListener
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.G
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.w
import kotlinx.coroutines.launch

class LiveWatchContainerFragment:BaseFragment(),WatchFragmentListener,
    PeekFragment, LiveVideoFragment.Listener,
    HasDefaultViewModelProviderFactory,
    LiveBottomTouchContainer ,LiveFeedContainer, LivePreBizFragment.Listener,
    LiveVideoInfoHolder, SyncDataFlowHolder, DyViewFragment.Listener, WatchRenderInfoHolder ,
    OnWidgetExtInfoChanged, ChatSyncObserver, DyViewHolder, ViewActionHolder,GetLinkRoomHolder,
    LiveBizFragment.Listener , FollowManagerHolder,
    DyContentHeightDispatcher , LiveBizContainer,
    LiveFinishFragment.Listener , MultiLinkMicFragment.OnWidgetChangeListener
    , CaptionFragment.OnFragmentInteractionListener , H5CommentGameListener, GetTcrEventListener,
    LiveBizFragment.ClearScreenListener, LeaveSaveFragment.FinishListener, ScreenLandLisenter,
    LivePrivacyFragment.Listener , DyGiftHolder, DySettingHolder
    , GetRenderAreaHolder, RenderAreaHolder, SeatRectProvider, PKEffectController
    , RNLayoutViewModelStoreOwner {

    interface Listener {

        fun onPageSelected(position: Int)

        fun onPageShown(position: Int)

        fun onPageClosed(position: Int)

        fun onWatchReady(liveWatch: LiveWatch, mediaInfos: List<WatchRenderInfo>, proomId: String, avatar: String, nickName: String,lastEnterTime: Long, position: Int)

        fun onClearScreen()

        fun getCurrentPosition(): Int

        fun getPositionFlow(): StateFlow<Int>

        fun onFeedChanged(position: Int, feed: LiveFeed)

        fun onMicStateChanged(onMic: Boolean)

        fun setTouchDisabled(disable: Boolean)

        fun setSwipeDisabled(disable: Boolean)

        fun getAuthorId2(): String?

        fun getAnchorId(): String?

        fun getAnchorName(): String?

        fun getAnchorAvatar(): String?

        fun onCommonEvent(position: Int, commonEventData: LiveRoomCommonEventData?, duration:Long)

        fun dispatchFromAction(fromAction: String)
    }

    // Container view for the fragment that removeLiveVideoFragment removes.
    private val containerViewId = R.id.Mz
    private var enterTime :Long = 0
    private var containerActivated = false
    // The preference is read once, when the fragment is constructed. A later change to it is not
    // picked up by this instance.
    private val hostinLogEnabled = PreferenceManagerLite.getBooleanPref("hostin_log", false)

    private var featureGuideOverlay: LiveFeatureGuideOverlay? = null
    private var featureGuideCoordinator: LiveFeatureGuideCoordinator? = null
    private var guideEnabled: Boolean = false
    private var finished = false
    private var elapsedTime: Long = 0L

    private val timeline: LiveWatchContainerTimeline
    private var position: Int = 0
    private lateinit var saveLiveFeeds: List<SaveLiveFeed>
    private val liveVideoInfoFlow: MutableStateFlow<LiveVideoInfo>
    private val chatSyncFlow: MutableSharedFlow<ChatSyncBean>

    private val containerViewModel : Lazy<LiveWatchContainerViewModel>

    private var dyViewFragment: DyViewFragment? = null

    private var linkRoomHolder : LinkRoomHolder? = null

    // Ties the holder to the scope's Job. The completion handler is registered before the holder
    // is set, and it clears the holder once the scope ends. A scope without a Job never clears it.
    private fun startLinkRoom(scope: CoroutineScope, syncFlow: StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>) {
        scope.coroutineContext[Job]?.invokeOnCompletion {
            linkRoomHolder = null
        }
        val linkRoom = LinkRoomManager(getLiveWatch().relateId, syncFlow, scope)
        linkRoom.observeLinkId()
        observeLinkRoomFollow(scope, linkRoom.linkState)
        linkRoomHolder = linkRoom
    }

    // Returns null when there is no current feed.
    private fun getPublicRoom(): String? {
        val feed = getCurrentFeed()
        return feed?.publicroom
    }

    private val rnLayoutViewModel : Lazy<RNLayoutViewModel>

    private fun getRnLayoutViewModel()  = rnLayoutViewModel.value

    private var roomSync: RoomSync? = null

    // Creates the room sync owned by this scope. Ending the scope's Job calls endSync and drops
    // the reference, so at most one live RoomSync is kept per scope.
    private fun CoroutineScope.prepareRoomSync(): RoomSync {
        val relateId = getLiveWatch().relateId
        val authorId = getLiveWatch().authorId
        val syncPush = chatSyncFlow.w()
            .transform { bean -> emit(bean) }
            .G { }
        val sync = RoomSync(relateId, syncPush, this)
        coroutineContext[Job]?.invokeOnCompletion {
            sync.endSync()
            roomSync = null
        }
        // startSync runs in a child coroutine, so the sync is returned and stored before syncing
        // has actually begun.
        launch {
            coroutineContext[Job]?.invokeOnCompletion { cause ->
                "startSync complete cause:$cause"
            }
            saveSyncInDebugOf(this, sync)
            // The business state is read once, when the sync starts. Later changes to it are not
            // passed to startSync from here.
            val businessActive = isBusinessActive(getContainerViewModel().businessState.value)
            val keys = createSyncKeys(relateId, authorId, isPrFeed(), getProomId(), isPartyRoom(), isPersonRoom())
            sync.startSync(keys, businessActive)
        }
        roomSync = sync
        return sync
    }

    private val tcrDelegate: Lazy<WatchesTcrDelegate>

    private fun getTcrDelegate() = tcrDelegate.value

    private val screenRect : Lazy<Rect>

    private fun getScreenRect() = screenRect.value

    private fun LifecycleCoroutineScope.processContainerState(): Job = launch {
        this@LiveWatchContainerFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
        }
    }

    private fun getContainerViewModel() = containerViewModel.value

    // Does nothing when no fragment is attached at R.id.vB. beforeRemove is called before the
    // removal is committed. The touch state is reset only while this container is activated.
    private fun removeBottomTouchFragment() {
        val fragment = childFragmentManager.findFragmentById(R.id.vB)
        if (fragment != null) {
            (fragment as? LiveBottomTouchFragment)?.beforeRemove()
            if (containerActivated) {
                resetTouchState()
            }
            childFragmentManager.beginTransaction().remove(fragment).l()
        }
    }

    private val widgetStateFlow: Lazy<SharedFlow<WidgetStateAction>>

    private fun getWidgetStateFlow(): SharedFlow<WidgetStateAction> = widgetStateFlow.value

    private fun removeLiveBizFragment() {
        val fragment = childFragmentManager.findFragmentById(R.id.Jz)
        if (fragment != null) {
            (fragment as? LiveBizFragment)?.prepareRemove()
            childFragmentManager.beginTransaction().remove(fragment).l()
        }
    }

    // One-shot guard stored in the view model. The flag is set before the container lookup, so
    // every later call is ignored even when no container is found.
    private fun goNext() {
        if (!getContainerViewModel().nextRequested.value) {
            getContainerViewModel().setNextRequested(true)
            // Nearest LiveWatchContainer among the parent fragments, otherwise the activity
            var parent = parentFragment
            while (parent != null && parent !is LiveWatchContainer) {
                parent = parent.parentFragment
            }
            // `as?` binds tighter than `?:`, so the activity is only tried when no parent fragment
            // is a LiveWatchContainer.
            val container = parent as? LiveWatchContainer ?: activity as? LiveWatchContainer
            container?.moveToNext(false, getPosition())
        }
    }

    private fun releaseTcr() {
        getTcrDelegate().release()
    }

    private fun goNextMini(toMini: Boolean, avatar: String, nickName: String) {
        logMessage("LiveWatchContainer", "goNextMini:toMini:$toMini")
        // When toMini is false, the activity is finished only if it is a WatchesList2Activity. Any
        // other host is left open.
        if (toMini) {
            notifyRoomEnter(avatar, nickName)
        } else if (activity is WatchesList2Activity) {
            activity?.finish()
        }
    }

    private fun removeDyViewFragment() {
        // The reference is cleared first, so it is null afterwards even when no DyViewFragment is
        // attached at R.id.Uz.
        dyViewFragment = null
        val fragment = childFragmentManager.findFragmentById(R.id.Uz) as? DyViewFragment ?: return
        childFragmentManager.beginTransaction().remove(fragment).l()
    }

    private fun LifecycleCoroutineScope.handleBusinessState(): Job = launch {
        this@LiveWatchContainerFragment.launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
        }
    }

    // Removes whatever fragment sits in the video container. Does nothing when it is empty.
    private fun removeLiveVideoFragment() {
        val currentPosition = getPosition()
        "removeLiveVideoFragment() called,position:$currentPosition"
        val fragment = childFragmentManager.findFragmentById(containerViewId)
        if (fragment != null) {
            childFragmentManager.beginTransaction().remove(fragment).l()
        }
    }

    @Deprecated("\u540e\u671f\u6539\u6210flow")
    private fun handleEventBus() {
        // EventBus registration follows this fragment's lifecycle: it registers in P and
        // unregisters in onDestroy. Each call adds one more observer.
        lifecycle.a(object : DefaultLifecycleObserver {
            override fun P(owner: LifecycleOwner) {
                super.P(owner)
                EventBusManager.getInstance().getEventBus().register(this@LiveWatchContainerFragment)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                EventBusManager.getInstance().getEventBus().unregister(this@LiveWatchContainerFragment)
            }
        })
    }

    // Does nothing when no fragment is attached at R.id.BA.
    private fun removeLoadingFinishFragment() {
        val currentPosition = getPosition()
        "removeLoadingFinishFragment() called,position:$currentPosition"
        val fragment = childFragmentManager.findFragmentById(R.id.BA)
        if (fragment != null) {
            childFragmentManager.beginTransaction().remove(fragment).l()
        }
    }

    private fun LifecycleCoroutineScope.handleFeedState(): Job = launch {
        this@LiveWatchContainerFragment.launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
        }
    }
}
