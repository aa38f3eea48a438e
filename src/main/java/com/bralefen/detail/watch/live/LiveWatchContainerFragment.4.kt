package com.bralefen.detail.watch.live

import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bralefen.R
import com.bralefen.base.BaseFragment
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
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureDispatcher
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
import com.bralefen.detail.watch.live.dyview.DyViewFragment
import com.bralefen.detail.watch.live.dyview.bindViewEvents
import com.bralefen.detail.watch.live.guide.CoroutineLiveFeatureGuideScheduler
import com.bralefen.detail.watch.live.guide.DeviceLocalDayProvider
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideCoordinator
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideOverlay
import com.bralefen.detail.watch.live.guide.LiveFeatureGuidePageProvider
import com.bralefen.detail.watch.live.guide.LiveFeatureGuidePolicy
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideStore
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideType
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideUpgradeMigration
import com.bralefen.detail.watch.live.preview.LivePreBizFragment
import com.bralefen.detail.watch.live.protocol.ImmerseStateListener
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.live.syncbiz.DyLiveLayout
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.detail.watch.live.watchstate.finish.LiveFinishFragment
import com.bralefen.env.AppEnv
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.finish.fragment.LeaveSaveFragment
import com.bralefen.h5plugin.H5CommentGameListener
import com.bralefen.kotlin.fragment.fragmentKey
import com.bralefen.lifecycle.launchOnLifecycleState
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.newuser.manager.NewUserGuideManager
import com.bralefen.tcr.GetTcrEventListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class LiveWatchContainerFragment : BaseFragment(),
    WatchFragmentListener,
    PeekFragment,
    LiveVideoFragment.Listener,
    HasDefaultViewModelProviderFactory, LiveBottomTouchContainer, LiveFeedContainer,
    LivePreBizFragment.Listener, LiveVideoInfoHolder, SyncDataFlowHolder, DyViewFragment.Listener,
    WatchRenderInfoHolder, OnWidgetExtInfoChanged, ChatSyncObserver, DyViewHolder,
    ViewActionHolder, GetLinkRoomHolder, LiveBizFragment.Listener, FollowManagerHolder,
    DyContentHeightDispatcher, LiveBizContainer, LiveFinishFragment.Listener,
    MultiLinkMicFragment.OnWidgetChangeListener, CaptionFragment.OnFragmentInteractionListener,
    H5CommentGameListener, GetTcrEventListener, LiveBizFragment.ClearScreenListener,LeaveSaveFragment.FinishListener,
    ScreenLandLisenter, LivePrivacyFragment.Listener, DyGiftHolder, DySettingHolder,
    GetRenderAreaHolder, RenderAreaHolder, SeatRectProvider, PKEffectController, RNLayoutViewModelStoreOwner {

    private val containerViewId = R.id.Mz

    /**
     * Read once when the fragment is constructed. Later preference changes are not picked up by
     * this instance.
     */
    private val logEnable = PreferenceManagerLite.getBooleanPref("hostin_log", false)

    private var dyViewFragment: DyViewFragment? = null

    private var blocked = false
    private var created = false
    private var finished = false

    private var featureGuideOverlay: LiveFeatureGuideOverlay? = null
    private var coordinatorRef: LiveFeatureGuideCoordinator? = null
    private var guideEnabled = false

    private lateinit var renderAreaHolder: RenderAreaHolder

    /**
     * Built on first access, so liveWatch must already be readable at that point.
     */
    private val containerViewModel by lazy {
        LiveWatchContainerViewModel(liveWatch, fragmentKey())
    }

    /** Nearest parent fragment, or else the activity, that listens for immerse state. */
    private val immerseStateListener: ImmerseStateListener? by lazy {
        // This walks up the parent chain and stops at the first ImmerseStateListener. The activity
        // is used only if no parent implements it. The lazy lookup runs once, so a later change of
        // parent is not seen.
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is ImmerseStateListener) {
            parent = parent.parentFragment
        }
        parent as? ImmerseStateListener ?: activity as? ImmerseStateListener
    }

    /**
     * A missing Rect argument means zero extra on every side. The key must match the one written
     * in newInstance.
     */
    private val viewportExtra: Rect by lazy {
        BundleCompat.getParcelable(requireArguments(), "key_viewport_extra", Rect::class.java)
            ?: Rect(0, 0, 0, 0)
    }

    private var lastBizOpenTime: Long = 0L

    interface Listener {
        fun onPageShown(position: Int)
        fun onPageClosed(position: Int)
        fun onCommonEvent(
            position: Int,
            commonEventData: LiveRoomCommonEventData?,
            duration: Long
        )

        fun onWatchReady(
            liveWatch: LiveWatch,
            mediaInfos: List<WatchRenderInfo>,
            proomId: String,
            avatar: String,
            nickName: String,
            lastEnterTime: Long,
            position: Int
        )

        fun onPageSelected(position: Int)
        fun onClearScreen()
        fun dispatchFromAction(fromAction: String)
        fun setTouchDisabled(disable: Boolean)
        fun setSwipeDisabled(disable: Boolean)
        fun onFeedChanged(position: Int, feed: LiveFeed)
        fun onMicStateChanged(onMic: Boolean)
        fun getPositionFlow(): StateFlow<Int>
        val currentPosition: Int
        val anchorId: String?
        val authorId2: String?
        val anchorName: String?
        val anchorAvatar: String?
    }

    private fun LifecycleCoroutineScope.toggleLoadingFrag(): Job {
        return launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                containerViewModel.businessState.collect { }
            }
        }
    }

    private fun handleWatchTime() {
        launchOnLifecycleState(Lifecycle.State.CREATED) {
            // distinctUntilChanged turns repeated Finish states into one event. finished is only
            // ever set to true here and never reset.
            containerViewModel.businessState
                .map { it is BusinessState.Finish }
                .distinctUntilChanged()
                .collect { isFinish ->
                    if (isFinish) {
                        finished = true
                    }
                }
        }
    }

    /**
     * Input is blocked while either blocked or created is true, and unblocked only when both are
     * false.
     */
    private fun refreshBlockState() {
        containerViewModel.setBlockedInput(blocked || created)
    }

    private fun showTcrView() {
        // The group view must exist, or the !! throws NullPointerException.
        val group = findViewById(R.id.oX) as ViewGroup?
        tcrDelegate.attachToParent(group!!, 0)
    }

    private fun addDyViewFragment(layout: DyLiveLayout) {
        val fragment = DyViewFragment.newInstance(
            DyViewFragment.Companion.DyViewArgs(liveWatch.authorId, liveWatch.relateId, isProom(),publicRoomId?:"")
        )
        fragment.bindViewEvents(containerViewModel.roomEventsPublic)
        // commit schedules the transaction asynchronously, so the fragment may not be attached yet
        // when the collectors below start.
        childFragmentManager.commit {
            add(R.id.Uz, fragment, "DyViewFragment")
        }
        dyViewFragment = fragment
        // These coroutines run in the child fragment's scope. They stop when DyViewFragment is
        // destroyed, not when this fragment is.
        fragment.lifecycleScope.launch {
            fragment.applyInitialLayout(layout)
        }
        fragment.lifecycleScope.launch {
            paramsFlow.collect { fragment.emitDyJson(it) }
        }
        fragment.lifecycleScope.launch {
            commandFlow.collect { fragment.emitDyCommandJson(it) }
        }
        fragment.lifecycleScope.launch {
            fragment.bindDyViewLayout(liveHostHeightFlow)
        }
    }

    /**
     * 显示隐私页面
     */
    private fun showPrivacyFragment() {
        lastBizOpenTime = System.currentTimeMillis()
        // The open time is recorded even when the privacy page is already shown. A second call
        // then returns without stacking another fragment.
        if(childFragmentManager.findFragmentById(R.id.iB) is LivePrivacyFragment){
            return
        }
        val privacyFragment = LivePrivacyFragment.newInstance()
        childFragmentManager.beginTransaction()
            .replace(R.id.iB, privacyFragment, "LivePrivacyFragment")
            .commit()
    }

    private fun initLiveFeatureGuide() {
        // Both the enabled flag and an overlay are required; otherwise no coordinator is created
        // and coordinatorRef stays unchanged.
        if (!guideEnabled) return
        val overlay = featureGuideOverlay ?: return
        // Parent fragments are searched nearest first, and the activity is checked only when no
        // parent matches.
        val dispatcher = generateSequence(parentFragment) { it.parentFragment }
            .filterIsInstance<LiveGestureDispatcher>()
            .firstOrNull() ?: activity as? LiveGestureDispatcher
        // Without a page provider in the parent chain or the activity, no guide is set up. A
        // missing gesture dispatcher is tolerated.
        val container = generateSequence(parentFragment) { it.parentFragment }
            .filterIsInstance<LiveFeatureGuidePageProvider>()
            .firstOrNull() ?: activity as? LiveFeatureGuidePageProvider ?: return
        val manager = NewUserGuideManager.getInstance()
        // The migration runs on every guide setup, before the coordinator is built.
        LiveFeatureGuideUpgradeMigration.migrate(AppEnv.getContext())
        val coordinator = LiveFeatureGuideCoordinator(
            LiveFeatureGuideStore(),
            LiveFeatureGuidePolicy(),
            overlay,
            CoroutineLiveFeatureGuideScheduler(viewLifecycleOwner.lifecycleScope),
            DeviceLocalDayProvider,
            { type, snapshot -> manager.createGuideRenderRequest(type, snapshot) },
            object : LiveFeatureGuideCoordinator.Callback {
                override fun isHostResumed(): Boolean = isResumed
                // Link mic counts as active if either the flow or the view model's pending-update
                // flag is true.
                override fun isLinkMicActive(): Boolean =
                    linkMicEnableFlow.value || containerViewModel.getLinkMicNeedUpdate()
                // Only reverse landscape counts as fullscreen here. Plain landscape returns false.
                override fun isVideoFullscreen(): Boolean =
                    requireActivity().requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                override fun isVipRoom(): Boolean = containerViewModel.isVipRoom()
                override fun isLivePrivacyHidden(): Boolean = containerViewModel.isLivePrivacyHidden()
                // The preview counts as visible only while its overlay is showing and it was not
                // opened for a timeout.
                override fun isSameOwnerPreviousFeedPreviewVisible(): Boolean =
                    preBizViewModel.overlayShowingFlow.value && !preBizViewModel.forTimeOut
                override fun anchorId(): String = liveFeature.authorId
                override fun anchorName(): String = containerViewModel.anchorNameflow.value
                override fun anchorAvatar(): String = containerViewModel.anchorAvatarFlow.value
                override fun recordId(): String = containerViewModel.recordIdflow.value
                override fun liveType(): String? = liveFeature.liveTypeFlow.value
                override fun funnelFrom(): String = Constants.ActionFrom.SOURCE
                override fun resolveTitle(type: LiveFeatureGuideType, anchorName: String): String {
                    // A blank anchor name falls back to the generic anchor label in every title.
                    val anchor = anchorName.ifBlank { "主播" }
                    return when (type) {
                        LiveFeatureGuideType.DOUBLE_TAP_FOLLOW -> "双击关注 ${anchor}"
                        LiveFeatureGuideType.DOUBLE_TAP_LIKE -> "双击为 ${anchor} 点赞"
                        LiveFeatureGuideType.AI -> "和 ${anchor} AI聊天"
                        LiveFeatureGuideType.AT -> "@ ${anchor} 聊天"
                    }
                }
                override fun resolveSettingsTitle(): String = "对提示进行设置"
            },
        )
        coordinatorRef = coordinator
        val viewLifecycle = viewLifecycleOwner.lifecycle
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // combine waits until every source has emitted once. The leading null lets the
                // first pump run before feedQuality produces anything. The combined values are
                // discarded because the coordinator reads current state through its callback, so
                // any source change just triggers another pump.
                combine(
                    flow { emit(null); emitAll(container.feedQuality) },
                    flow {
                        // Gesture state is polled every 250 ms rather than observed. The loop ends
                        // only when repeatOnLifecycle cancels this block on STOPPED, and it
                        // restarts on the next STARTED. With no dispatcher found, it keeps
                        // emitting the idle state.
                        while (true) {
                            emit(dispatcher?.gestureState?.value ?: AnchorSvgaView.GESTURE_STATE_IDLE)
                            delay(250)
                        }
                    },
                    container.liveRoomStartedAtFlow,
                    containerViewModel.feedIdflow,
                    liveFeature.liveTypeFlow,
                ) { _, _, _, _, _ -> Unit }.collect {
                    // The "closed" reason is passed only while the view model reports closed.
                    // Otherwise the pump runs with a null reason.
                    coordinator.pump(if (containerViewModel.closed) "closed" else null)
                }
            }
        }
    }

    companion object {
        /**
         * These argument keys are the contract with the readers of this bundle. Renaming one here
         * requires renaming it where it is read.
         */
        fun newInstance(liveWatch: LiveWatch, position: Int, viewPortExtra: Rect, from: String) =
            LiveWatchContainerFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("key_live_watch", liveWatch)
                    putInt("key_position", position)
                    putString("key_from", from)
                    putParcelable("key_viewport_extra", viewPortExtra)
                }
            }
    }

}
