package com.bralefen.detail.watch.live.biz

import android.view.View
import android.view.ViewPropertyAnimator
import android.webkit.ValueCallback
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.LiveContributeRankManager
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.gift.GiftManagerCache
import com.bralefen.detail.manager.ChangeClearnessManager
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.detail.refactor.dialog.WatchMoreDialog
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomListener
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener
import com.bralefen.detail.refactor.livefeature.gift.BigGiftContainer
import com.bralefen.detail.refactor.livefeature.gift.BigGiftPlayListener
import com.bralefen.detail.refactor.livefeature.h5.GetViewsFrameHelper
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManager
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.buff.LiveBuffGiftManager
import com.bralefen.detail.watch.live.biz.buff.mapBuffPrice
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftFragment
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gift.big.configBigGift
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.gradual.GradualManager
import com.bralefen.detail.watch.live.biz.gradualfly.LiveGradualFlyManager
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
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.top.LiveTopManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.remind.RemindDialogFragment
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.event.NotifyEmperorBuffEndEvent
import com.bralefen.giftnew.manager.UserBuffManager
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.live.audio.AudioLiveStateGetter
import com.bralefen.main.activedialog.manager.ActiveDialogPopManager
import com.bralefen.main.activedialog.manager.ActivePopType
import com.bralefen.manager.ProomBugReportManager
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.push.chat.ChatManager
import com.bralefen.state.WatchState
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.x
import kotlinx.coroutines.launch

/**
 * Hosts the live-room business features and implements their listener and host interfaces.
 * Per-room shared state is cleared in releaseRoom.
 */
class LiveBizFragment : BaseFragment(), HasDefaultViewModelProviderFactory, BigGiftContainer,
    GiftPanelShowHelper, GiftPanelListener, WatchSubscriptFragment.WatchSubscriptExpandListener,
    WeakHandler.IHandler, WatchMoreDialogListener,
    H5WatchGroup.H5StatusListener, WatchMoreDialog.OnWatchMoreClickListener, QuerySixinUnReadListener,
    LiveBizRedPacketFragment.RedPacketFragmentListener, LiveBottomContainer,
    H5WatchGroup.H5WatchGroupCallback, PushFlowHolder, GetViewsFrameHelper,
    NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener, H5PluginFragment.Listener, GiftPanelViewModelStoreOwner,
    LiveChipGiftAnimationContainer, RedPacketGroup.ChipGiftAnimationListener,
    LiveMyUpvoteContainer, LivePraiseContainer, H5WatchGroup.H5ExternalGiftSequenceListener, BuffGiftFragment.Listener,
    LiveClearFragment.Listener, LiveMyEquipmentContainer,
    PopupViewObserver, ValueCallback<String>, WatchMoreWanView.OnWanClickListener, IPlayBottomListener,
    LiveStateListener, IPlayBottomAction, QuitClubCallback, LiveGestureManager.LiveGestureListener,
    LivePrivateChatManager.LivePrivateChatListener,
    LiveTipManager.LiveTipListener, EditInputFragment.Listener, EditInputView.HotWordsListener,
    EditInputView.InputTextListener,
    LiveFlyFragment.Listener, OutlayHotWordFragment.Listener, NobleInvisibleHelper.InvisibleCallBack,
    LiveSnapManager.Listener,
    FansGroupTargetFragment.TaskGiftDialog, BigGiftLeftAnimVisibilityListener,
    LiveWorldChatFragment.WorldChatFragmentListener, H5PagListener, GiftListHolder,
    LiveBizTopFragment.Listener, BossClubManagerCallback, H5PluginManager.ProomActionCallback,
    MultiLinkMicFragmentListener,
    GradualFragment.Listener,
    LiveProomSettingManager.Listener,
    CommonCallBack,
    GuardAnimCallback,
    LiveProomManager.Listener,
    LiveProomLinkFragment.Listener,
    CommonRtcBizHolder, LeftGiftAnimFragment.Listener,
    GiftExtraTitleManager.GiftExtraTitleListener, ChatManager.ChatBeanListener,
    VoteSurface.PraiseShowListener, LiveCountDownManager.Listener, BigGiftPlayListener, GiftAndPagPlayStateListener,
    DialogGiftPanelFragment.Listener, LiveWatchEnterFragment.Listener, GuardVisibilityController,
    MusicControlHost, MusicControlHostProvider, MusicRuntimeProvider, MusicWidgetViewModelOwner,
    LiveVideoEnhanceSurfaceReadyListener, MusicFragment.Listener {

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null
    private var pendingAnimator: ViewPropertyAnimator? = null
    private var firstFragmentContainer: FragmentContainerView? = null
    private var fragmentContainer2: FragmentContainerView? = null
    private var rootView: View? = null
    private var bossClubManager: BossClubManager? = null
    private var watchShareGroup: WatchShareGroup? = null
    // Leaving a room resets several process-wide singletons: audio live state, the watching flag,
    // buffs, gift caches, contribution rank and clearness. Anything not cleared here would still
    // be visible to the next reader of those singletons.
    private fun releaseRoom() {
        dismissEquipmentDialog()
        this.watchShareGroup?.destroy()
        onCommentBtnClick()
        // Drops any pending cmRunnable so it cannot fire after the room has been released.
        handler.removeCallbacks(cmRunnable)
        // The anchor-state listener is removed before the manager is released, so it gets no
        // callbacks during or after release.
        this.bossClubManager?.removeClubAnchorState(clubAnchorState)
        this.bossClubManager?.release()
        AudioLiveStateGetter.getInstance().setLiving(false)
        AudioLiveStateGetter.getInstance().setInRoom(false)
        ActiveDialogPopManager.clearPop("Live finish")
        WatchState.watching.set(false)
        this.mGiftPanelViewModel.clear()
        // A failure while stopping the bug report is only printed, so the cleanup steps after it
        // still run.
        try {
            ProomBugReportManager.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        UserBuffManager.getInstance().clear()
        GiftManagerCache.getInstance().clearRoomGifts()
        this.mWatchRoomPopupManager.dismissAll()
        GiftManagerCache.getInstance().clearRoomCache()
        LiveContributeRankManager.getInstance().resetRank()
        ActiveDialogPopManager.removePop(ActivePopType.LIVE_POP)
        // Ends any active emperor buff through the same path as a real end event. The text only
        // records that the event came from room release.
        onEmperorBuffEnd(NotifyEmperorBuffEndEvent("PlayView--releaseRoom"))
        getWatchTaskManager().release()
        RemindDialogFragment.dismiss(childFragmentManager)
        ChangeClearnessManager.getInstance().reset()
    }

    // Nulling after release makes a second call a no-op, so the manager is never released twice
    // through this path.
    private fun releaseKeyboardEventSupplement() {
        keyboardEventSupplementManager?.release()
        keyboardEventSupplementManager = null
    }


    // Moves the view behind pendingAnimator 400 px up when up is true and back to 0 otherwise.
    // Duration 0 makes the jump immediate. Nothing happens while pendingAnimator is null.
    private fun animateInputTranslation(up: Boolean) {
        if (up) {
            pendingAnimator?.translationY(-400F)
            pendingAnimator?.duration = 0
            pendingAnimator?.start()
        } else {
            pendingAnimator?.translationY(0F)
            pendingAnimator?.duration = 0
            pendingAnimator?.start()
        }

    }

    // Every caller gets the same lazily created GradualManager.
    private fun getGradualManager(): GradualManager {
        return gradualManagerLazy.value
    }

    /**
     * 大额礼物
     */
    private fun launchBigGiftHandler(scope: LifecycleCoroutineScope) = scope.launch {
        // Invalid effects are filtered out, so the fragment is only configured with an effect that
        // passed isValid().
        val flow = viewModel.getBigGiftEffect().filter { it.isValid() }
        val giftEffect = flow.x()
        val bigGiftFragment = BigGiftFragment.newInstance()
        childFragmentManager.p().c(R.id.A3, bigGiftFragment, "BigGiftFragment").j()
        // Receives both the first effect and the full effect flow, so later effects reach the same
        // fragment. The video top and bottom bound where the animation is placed.
        bigGiftFragment.configBigGift(
            giftEffect,
            viewModel.getBigGiftEffect(),
            viewModel.getPositionManager().getVideoTop(),
            viewModel.getPositionManager().getVideoBottom(),
            getBigGiftManager(this@LiveBizFragment).playStateFlow
        )

    }

    private fun initGuardPendantFlow() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            viewModel.getGuardPendantHiddenFlow().collect(this@LiveBizFragment.initGuardPendantCollector())
        }
    }

    // Creating this also creates the shared GradualManager, so both always use the same instance.
    // LazyThreadSafetyMode.NONE does no locking, so first access must stay on one thread.
    private val liveGradualFlyManager: LiveGradualFlyManager by lazy(LazyThreadSafetyMode.NONE) {
        LiveGradualFlyManager(
            this,
            viewModel.getPositionManager().getLiveAreaType(),
            gradualManager = getGradualManager()
        )
    }

    // Unsynchronized lazy: a first access from two threads at once could build two managers.
    private val gradualManagerLazy: Lazy<GradualManager> = lazy(LazyThreadSafetyMode.NONE) {
        GradualManager(this)
    }

    private fun launchBuffPriceHandler(scope: LifecycleCoroutineScope) {
        repeatOnResumed(Lifecycle.State.CREATED) {
            // Buff prices come from two sources: events from the buff gift manager and sync data
            // mapped for the current author. Both reach one collector in arrival order, so the
            // latest value from either source wins.
            merge(
                getBuffGiftManager(this@LiveBizFragment).priceEvents,
                viewModel.getSyncDataFlow().mapBuffPrice(getLiveWatch(this@LiveBizFragment).authorId)
            ).collect(this@LiveBizFragment.handleBuffPriceCollector())
        }
    }

    companion object {
        private fun createLiveTopManager(): LiveTopManager = LiveTopManager()
        private fun createLiveBuffGiftManager() = LiveBuffGiftManager()

        /**
         * Returns null until the right container has been assigned.
         */
        fun getRightFragmentContainer(fragment: LiveBizFragment) = fragment.fragmentContainer2

        /**
         * Narrows the music runtime state to its entry state. The initial value is read from the
         * current state, so collectors see a correct value before upstream emits. The flow lives
         * in lifecycleScope and stops when that scope is cancelled on destroy.
         */
        private fun LiveBizFragment.createMusicAudienceRequestEntryStateFlow() =
            musicFixedLyricsRuntimeStateFlow
                .map { it.entryState }
                .stateIn(
                    scope = lifecycleScope,
                    started = SharingStarted.a.c(),
                    initialValue = musicFixedLyricsRuntimeStateFlow.value.entryState,
                )

        private fun getWatchLiveChatManager(fragment: LiveBizFragment): WatchLiveChatManager = fragment.viewModel.getChatManager()
        /**
         * Returns null until the left container has been assigned.
         */
        fun getLeftFragmentContainer(fragment: LiveBizFragment) = fragment.firstFragmentContainer
    }
}
