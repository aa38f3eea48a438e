package com.bralefen.detail.watch.live.biz

import android.view.View
import android.webkit.ValueCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.equipment.MyEquipmentFragment
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.detail.refactor.dialog.WatchMoreDialog
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomListener
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener
import com.bralefen.detail.refactor.livefeature.gift.BigGiftContainer
import com.bralefen.detail.refactor.livefeature.gift.BigGiftPlayListener
import com.bralefen.detail.refactor.livefeature.h5.GetViewsFrameHelper
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.LiveVideoInfoHolder
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomFragment
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowProomEvent
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.buff.LiveBuffGiftManager
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gradual.config
import com.bralefen.detail.watch.live.biz.gradual.configChatFlow
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.guard.config
import com.bralefen.detail.watch.live.biz.guard.GuardPendantFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.keyboard.LiveKeyboardEventSupplementManager
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback
import com.bralefen.detail.watch.live.biz.outlayhotword.OutlayHotWordFragment
import com.bralefen.detail.watch.live.biz.privatechat.LivePrivateChatManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomLinkFragment
import com.bralefen.detail.watch.live.biz.proom.LiveProomManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomSettingManager
import com.bralefen.detail.watch.live.biz.protocol.QuerySixinUnReadListener
import com.bralefen.detail.watch.live.biz.redpacket.LiveBizRedPacketFragment
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListenerImpl
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.watchsubscript.LiveWatchSubscriptManager
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.event.LiveRoomViewsState
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.lifecycle.repeatOnLifecycleState
import com.bralefen.live.guesslike.LiveGusseDialog
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.personparty.dialog.PersonalRoomChangeDialog
import com.bralefen.push.chat.ChatManager
import com.bralefen.utils.HeadSetManager
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class LiveBizFragment : BaseFragment(), HasDefaultViewModelProviderFactory, BigGiftContainer,
        GiftPanelShowHelper, GiftPanelListener, WatchSubscriptFragment.WatchSubscriptExpandListener,
        WeakHandler.IHandler, WatchMoreDialogListener, H5WatchGroup.H5StatusListener,
        WatchMoreDialog.OnWatchMoreClickListener, QuerySixinUnReadListener,
        LiveBizRedPacketFragment.RedPacketFragmentListener, LiveBottomContainer, H5WatchGroup.H5WatchGroupCallback,
        PushFlowHolder, GetViewsFrameHelper, NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener,
        H5PluginFragment.Listener, GiftPanelViewModelStoreOwner, LiveChipGiftAnimationContainer,
        RedPacketGroup.ChipGiftAnimationListener, LiveMyUpvoteContainer, LivePraiseContainer,
        H5WatchGroup.H5ExternalGiftSequenceListener, BuffGiftFragment.Listener, LiveClearFragment.Listener,
        LiveMyEquipmentContainer, PopupViewObserver, ValueCallback<String>, WatchMoreWanView.OnWanClickListener,
        IPlayBottomListener, LiveStateListener, IPlayBottomAction, QuitClubCallback,
        LiveGestureManager.LiveGestureListener, LivePrivateChatManager.LivePrivateChatListener,
        LiveTipManager.LiveTipListener, EditInputFragment.Listener, EditInputView.HotWordsListener,
        EditInputView.InputTextListener, LiveFlyFragment.Listener, OutlayHotWordFragment.Listener,
        NobleInvisibleHelper.InvisibleCallBack, LiveSnapManager.Listener, FansGroupTargetFragment.TaskGiftDialog,
        BigGiftLeftAnimVisibilityListener, LiveWorldChatFragment.WorldChatFragmentListener, H5PagListener,
        GiftListHolder, LiveBizTopFragment.Listener, BossClubManagerCallback, H5PluginManager.ProomActionCallback,
        MultiLinkMicFragmentListener, GradualFragment.Listener, LiveProomSettingManager.Listener, CommonCallBack,
        GuardAnimCallback, LiveProomManager.Listener, LiveProomLinkFragment.Listener, CommonRtcBizHolder,
        LeftGiftAnimFragment.Listener, GiftExtraTitleManager.GiftExtraTitleListener, ChatManager.ChatBeanListener,
        VoteSurface.PraiseShowListener, LiveCountDownManager.Listener, BigGiftPlayListener, GiftAndPagPlayStateListener,
        DialogGiftPanelFragment.Listener, LiveWatchEnterFragment.Listener, GuardVisibilityController, MusicControlHost,
        MusicControlHostProvider, MusicRuntimeProvider, MusicWidgetViewModelOwner, LiveVideoEnhanceSurfaceReadyListener,
        MusicFragment.Listener {

    private var headSetManager: HeadSetManager? = null

    private var isPlayPaused = false

    private var fragmentContainer: FragmentContainerView? = null

    private var fragmentContainer2: FragmentContainerView? = null

    // Stays null until a viewport is known. StateFlow drops values equal to the current one.
    private val fixedLyricsViewportFlow = MutableStateFlow<FixedLyricsViewport?>(null)

    // LazyThreadSafetyMode.NONE skips locking, so these lazies must only be read from one thread;
    // concurrent first reads could build two instances.
    private val watchSubscriptManagerLazy = lazy(LazyThreadSafetyMode.NONE) {
        LiveWatchSubscriptManager(this@LiveBizFragment, childFragmentManager, liveFeed(), this@LiveBizFragment)
    }

    // First access also builds the chat manager through watchChatManager(), so it carries the same
    // view-lifetime precondition.
    private val clearManagerLazy = lazy(LazyThreadSafetyMode.NONE) {
        LiveClearManager(
            fragmentManager = childFragmentManager,
            liveFeed = liveFeed(),
            chatManager = watchChatManager(),
            listener = this@LiveBizFragment
        )
    }

    // The scope is captured once, on first access, so this must first be touched while the view
    // exists. viewLifecycleOwner throws outside onCreateView..onDestroyView, and the manager keeps
    // that first view's scope afterwards.
    private val chatManagerLazy = lazy(LazyThreadSafetyMode.NONE) {
        WatchLiveChatManager(liveBizViewModel(), viewLifecycleOwner.lifecycleScope)
    }

    private val equipmentHelperLazy = lazy(LazyThreadSafetyMode.NONE) {
        MyEquipmentContainerHelper(liveFeed())
    }

    private val promoterInfoManagerLazy = lazy(LazyThreadSafetyMode.NONE) {
        LivePromoterInfoManager(
            fragment = this@LiveBizFragment,
            fm = childFragmentManager,
            liveFeed = liveFeed()
        )
    }

    private val videoGiftControllerLazy = lazy(LazyThreadSafetyMode.NONE) {
        LiveVideoGiftController(
            fragmentManager = childFragmentManager,
            interactiveSupplier = { giftPanelViewModel().getInteractive() }
        )
    }

    // Same rule as the chat manager: the first access binds it to the current view lifecycle
    // scope.
    private val gestureManagerLazy = lazy(LazyThreadSafetyMode.NONE) {
        LiveGestureManager(viewLifecycleOwner.lifecycleScope)
    }

    private val buffGiftManagerLazy = lazy(LazyThreadSafetyMode.NONE) {
        LiveBuffGiftManager(this@LiveBizFragment)
    }

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private var myEquipmentFragment: MyEquipmentFragment? = null

    private var cachedPublicRoom: String = ""

    private var anchorView: View? = null

    // Created with the fragment and holds it, so it lives exactly as long as this instance.
    private val commonRtcBizListener = CommonRtcBizListenerImpl(this)

    private fun addLiveBottomFragment(transaction: FragmentTransaction) {
        val fragment = LiveBottomFragment.newInstance(timeoutMillis())
        // Flows are handed over before add(), so the fragment has them on its first lifecycle
        // callback. The !! throws if no screen-land listener is available.
        fragment.config(
            liveBuffInfoFlow = liveBizViewModel().buffInfoFlow,
            liveGiftStateFlow = liveBizViewModel().giftStateFlow,
            liveBottomEventFlow = liveBottomManager().bottomEventFlow,
            dismissDialogEventFlow = liveBizViewModel().dismissDialogFlow,
            lands = getScreenLandListener()!!.screenLandState
        )
        // The "LiveBottom" tag lets the fragment be found again through childFragmentManager.
        transaction.add(R.id.live_bottom_container, fragment, "LiveBottom")
    }

    private fun showMyEquipmentFragment(relateId: String?) {
        val activity = getActivity() ?: return
        // If newInstance() returns null, the field is cleared and nothing is shown.
        myEquipmentFragment = MyEquipmentFragment.newInstance()?.apply { container = this@LiveBizFragment }
        // Shown on the activity's fragment manager, so the dialog is not a child of this fragment.
        myEquipmentFragment?.show(activity.supportFragmentManager, "MyEquipmentFragment")
    }

    private fun pausePlayback() {
        // The flag is set before pausing, so it already reads true while the gradual manager
        // pauses.
        isPlayPaused = true
        gradualManager().pause()
    }

    private fun buffGiftManager(): LiveBuffGiftManager = buffGiftManagerLazy.value

    private fun handleStreamChange(scope: LifecycleCoroutineScope): Job {
        // The returned Job lets the caller stop collection; otherwise it runs until the scope is
        // cancelled.
        return scope.launch {
            watchChatManager().streamChangeFlow.collect(
                StreamChangeCollector(this@LiveBizFragment)
            )
        }
    }

    private fun prepareGradualFrag(transaction: FragmentTransaction) {
        val fragment = GradualFragment.newInstance()
        transaction.add(R.id.gradual_container, fragment, "GradualFragment")
        // Configured after add() but before the transaction commits, so the flows are in place
        // before the fragment creates its view.
        fragment.configChatFlow(
            watchChatManager().textChatFlow,
            liveBizViewModel().liveWatch.getRelateId(),
            liveFeed().getAuthorId().orEmpty()
        )
        fragment.config(gradualManager().gradualStateFlow())
        // requireView() throws if this runs before the view exists or after it is destroyed.
        val gradualContainer = requireView().findViewById<View>(R.id.gradual_container)
        observeGradualFragWidth(gradualContainer, R.id.gradual_container, liveBizViewModel().positionManager.frameSizeFlow())
        // This uses the fragment's lifecycleScope, not the view's. The block waits until the
        // fragment is at least CREATED and is cancelled with the fragment itself.
        lifecycleScope.launchWhenCreated {
            onGradualFragCreated(fragment)
        }
    }

    private fun postShowProomEvent(isClear: Boolean) {
        // Only has an effect in a proom. Elsewhere, no event is posted and the link stays as it
        // is.
        if (!isProom()) return
        liveBottomManager().postEvent(LiveShowProomEvent(isClear, needAnimationHide = true))
        // The link entry is hidden whenever the proom bar is re-shown.
        setSupportLinkVisible(show = false)
    }

    private fun watchSubscriptManager(): LiveWatchSubscriptManager = watchSubscriptManagerLazy.value

    private fun handleVisibleGiftPanelRecipientSync() {
        repeatOnLifecycleState(Lifecycle.State.CREATED) {
            // combine emits nothing until all four flows have emitted once, then recomputes on any
            // change.
            combine(
                liveBizViewModel().positionFlag,
                giftPanelViewModel().selectedIdFlow(),
                liveBizViewModel().liveInfoFlow,
                giftPanelInfoFlow()
            ) { positionFlag, sideId, liveInfoItem, giftPanelInfo ->
                if (positionFlag <= LiveRoomPositionFlag.ROOM_MANAGER) {
                    // A recipient is produced when the noble's uid matches the selected id, or
                    // when the selected id is the author and equals featuredId ignoring case. A
                    // missing noble seat still yields null.
                    LiveRoomNoble.getNobleSeat(liveInfoItem?.provateRoomExtInfo)
                        .takeIf { noble ->
                            noble?.uid == sideId || (sideId == liveFeed().getAuthorId() && sideId.equals(giftPanelInfo.featuredId, ignoreCase = true))
                        }?.toGiftPanelRecipientUserInfo()
                } else {
                    // Positions above ROOM_MANAGER never get a noble recipient.
                    null
                }
            }.collect(VisibleGiftPanelRecipientSyncCollector(this@LiveBizFragment))
        }
    }

    private fun addGuardPendantFragment(transaction: FragmentTransaction) {
        // Cached here because the container is looked up only when the fragment is added.
        // requireView() throws without a view.
        fragmentContainer = requireView().findViewById(R.id.guard_pendant_container)
        val fragment = GuardPendantFragment.newInstance()
        transaction.add(R.id.guard_pendant_container, fragment, "GuardPendantFragment")
        // Config is set after add() but before commit, so it is ready before the fragment's view
        // is created.
        fragment.config(liveBizViewModel().actionEventFlow)
    }

    private fun showPersonalRoomChangeDialog() {
        // Both checks are needed: the activity may still be attached while already finishing.
        if (isActivityGone()) return
        val activity = getActivity() ?: return
        val dialog = PersonalRoomChangeDialog(activity, R.style.PersonalRoomChangeDialogStyle).apply {
            setRoomId(currentRoomId())
        }
        dialog.show()
    }

    private fun watchChatManager(): WatchLiveChatManager = chatManagerLazy.value

    // This is a snapshot of the current position; later changes are not observed.
    private fun positionValue(): Int = liveBizViewModel().positionManager.positionStateFlow().value

    private fun handleWatchPositionScene(scope: LifecycleCoroutineScope): Job {
        // Runs until the given scope is cancelled or the returned Job is cancelled.
        return scope.launch {
            liveBizViewModel().positionManager.sceneFlow().collect(
                WatchPositionSceneCollector(this@LiveBizFragment)
            )
        }
    }

    companion object {
        private fun isGuessDialogShowing(dialog: LiveGusseDialog): Boolean {
            // A dialog queued to show counts as showing, so callers do not stack a second one.
            return dialog.isShowing || dialog.isWaitingToShow()
        }

        private fun refreshRoomViews(fragment: LiveBizFragment) {
            // The shared view state is updated first, so the world-gift check sees the refreshed
            // state.
            LiveRoomViewsState.update()
            fragment.checkWorldGiftJump()
        }

        // Walks up the parent fragments, then falls back to the activity
        private fun videoInfoHolderOf(fragment: LiveBizFragment): LiveVideoInfoHolder? {
            var current: Fragment? = fragment.parentFragment
            while (current != null && current !is LiveVideoInfoHolder) {
                current = current.parentFragment
            }
            // Returns null when neither an ancestor fragment nor the activity is a
            // LiveVideoInfoHolder. The search starts at the parent, so this fragment itself is
            // never matched.
            return (current as? LiveVideoInfoHolder) ?: (fragment.activity as? LiveVideoInfoHolder)
        }
    }
}
