package com.bralefen.detail.watch.live.biz

import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.engine.logfile.logMessage
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.detail.ActivityRotateHelper
import com.bralefen.detail.Comment.block.CommentAreaBlockDialog
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.gift.GiftBaseCache
import com.bralefen.detail.gift.GiftManagerKT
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
import com.bralefen.detail.refactor.livefeature.proom.manager.IsClubAuchorState
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.event.LiveUpdateGiftButtonEvent
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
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
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePlayFullParticleSetCallbackEvent
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideDialogReference
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.manager.UserBuffManager
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.immerse.getTopInset
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.live.guesslike.LiveGusseDialog
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.push.chat.ChatManager
import com.bralefen.thread.ThreadUtils
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class LiveBizFragment : BaseFragment(),
    HasDefaultViewModelProviderFactory,
    BigGiftContainer,
    GiftPanelShowHelper,
    GiftPanelListener,
    WatchSubscriptFragment.WatchSubscriptExpandListener,
    WeakHandler.IHandler,
    WatchMoreDialogListener,
    H5WatchGroup.H5StatusListener,
    WatchMoreDialog.OnWatchMoreClickListener,
    QuerySixinUnReadListener,
    LiveBizRedPacketFragment.RedPacketFragmentListener,
    LiveBottomContainer,
    H5WatchGroup.H5WatchGroupCallback,
    PushFlowHolder,
    GetViewsFrameHelper,
    NativeViewInfoDispatcher,
    H5NativeView.H5NativeViewListener,
    H5PluginFragment.Listener,
    GiftPanelViewModelStoreOwner,
    LiveChipGiftAnimationContainer,
    RedPacketGroup.ChipGiftAnimationListener,
    LiveMyUpvoteContainer,
    LivePraiseContainer,
    H5WatchGroup.H5ExternalGiftSequenceListener,
    BuffGiftFragment.Listener,
    LiveClearFragment.Listener,
    LiveMyEquipmentContainer,
    PopupViewObserver,
    ValueCallback<String>,
    WatchMoreWanView.OnWanClickListener,
    IPlayBottomListener,
    LiveStateListener,
    IPlayBottomAction,
    QuitClubCallback,
    LiveGestureManager.LiveGestureListener,
    LivePrivateChatManager.LivePrivateChatListener,
    LiveTipManager.LiveTipListener,
    EditInputFragment.Listener,
    EditInputView.HotWordsListener,
    EditInputView.InputTextListener,
    LiveFlyFragment.Listener,
    OutlayHotWordFragment.Listener,
    NobleInvisibleHelper.InvisibleCallBack,
    LiveSnapManager.Listener,
    FansGroupTargetFragment.TaskGiftDialog,
    BigGiftLeftAnimVisibilityListener,
    LiveWorldChatFragment.WorldChatFragmentListener,
    H5PagListener,
    GiftListHolder,
    LiveBizTopFragment.Listener,
    BossClubManagerCallback,
    H5PluginManager.ProomActionCallback,
    MultiLinkMicFragmentListener,
    GradualFragment.Listener,
    LiveProomSettingManager.Listener,
    CommonCallBack,
    GuardAnimCallback,
    LiveProomManager.Listener,
    LiveProomLinkFragment.Listener,
    CommonRtcBizHolder,
    LeftGiftAnimFragment.Listener,
    GiftExtraTitleManager.GiftExtraTitleListener,
    ChatManager.ChatBeanListener,
    VoteSurface.PraiseShowListener,
    LiveCountDownManager.Listener,
    BigGiftPlayListener,
    GiftAndPagPlayStateListener,
    DialogGiftPanelFragment.Listener,
    LiveWatchEnterFragment.Listener,
    GuardVisibilityController,
    MusicControlHost,
    MusicControlHostProvider,
    MusicRuntimeProvider,
    MusicWidgetViewModelOwner,
    LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener {

    private var clubAnchorState: IsClubAuchorState? = null

    private var chipGiftAnimJob: Job? = null

    private lateinit var fixedLyricsViewport: MutableStateFlow<FixedLyricsViewport>

    private lateinit var fixedLyricsRuntimeState: MutableStateFlow<MusicFixedLyricsRuntimeState>

    private lateinit var commonRtcBizListener: CommonRtcBizListenerImpl

    private lateinit var guideDialogReference: LiveFeatureGuideDialogReference<LiveGusseDialog>

    private lateinit var activityRotateHelperLazy: Lazy<ActivityRotateHelper>

    private fun initVoiceRoomSongRecognitionAudioRoute() {
        // The job check keeps a second call from starting another collector while one exists.
        // Nothing is launched unless song recognition is allowed.
        if (isSongRecognitionAllowed() && chipGiftAnimJob == null) {
            // Launched in the fragment's lifecycleScope, so the collector lives until that scope
            // is cancelled, not just while the view exists. Each role emitted by the music role
            // flow is mapped to an audio route and applied in order.
            chipGiftAnimJob = lifecycleScope.launch {
                getMusicRoleFlow()
                    .map { role -> songRecognitionMonitorViewManager.resolveAudioRoute(role) }
                    .collect { route ->
                        songRecognitionMonitorViewManager.applyAudioRoute(route)
                    }
            }
        }
    }

    // The helper is created on first access and reused after that. activityRotateHelperLazy must
    // be assigned before this is called, or the lateinit read throws.
    private fun getActivityRotateHelper(): ActivityRotateHelper {
        return activityRotateHelperLazy.value
    }

    // Defers applyPlayState through ThreadUtils instead of running it inline. true refreshes the
    // private-chat indicator; false clears private chat.
    private fun postPlayStateChange(enable: Boolean) {
        ThreadUtils.post(Runnable { applyPlayState(enable) })
    }


    // The callback is delivered as an event through the view model, not stored on this fragment.
    private fun setPlayFullParticleCallback(vs: VoteSurface.playFullParticleAnimCallBack) {
        getLiveBizViewModel().dispatchEvent(LivePlayFullParticleSetCallbackEvent(vs))
    }

    // One blocked key per dialog type. For example, type 3 with true sets "dialog_disturb:3".
    private fun setDialogDisturb(type: Int, disturb: Boolean) {
        setBlockedKey("dialog_disturb:$type", disturb)
    }

    private fun applyPlayState(enable: Boolean) {
        if (enable) {
            updateSixinIndicator(true)
        } else {
            clearPrivateChat()
        }
    }

    // Runs gift-discount tracking tied to the view lifecycle. A new LiveGiftDiscountManager is
    // built for each run of the repeatOnResumed block, and the previous one is disposed when its
    // collection ends.
    private fun handleGiftDiscount() {
        // Captured once so the lambdas below check the same owner's state. viewLifecycleOwner
        // throws if read while no fragment view exists.
        val owner = viewLifecycleOwner
        owner.repeatOnResumed(Lifecycle.State.RESUMED) {
            // The third lambda returns true only while the view is at least RESUMED and the
            // asked-for platform still equals the current gift platform value. The loader's last
            // argument is true only when that platform's gift list is not cached yet.
            val discountManager = LiveGiftDiscountManager(
                { platform -> GiftBaseCache.getGiftHalfBean(platform) },
                { platform, callback ->
                    GiftManagerKT.loadGiftList(
                        "gift_entry_discount",
                        platform,
                        createGiftCallbackWrapper(callback, platform),
                        !GiftBaseCache.isGiftListCached(platform)
                    )
                },
                { platform ->
                    owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                            getLiveBizViewModel().getGiftIntFlow().value == platform
                },
                { halfGiftItem ->
                    UserBuffManager.getInstance().setGiftHalfInfo(halfGiftItem, isDataReady())
                    // Logs the platform read at callback time, which may differ from the one the
                    // refresh started with.
                    logMessage(
                        "GiftDiscount",
                        "context platform=${
                            getLiveBizViewModel().getGiftIntFlow().value
                        }, halfFlag=${halfGiftItem?.halfFlag }"
                    )
                    // May be null, in which case the gift button event carries a null icon.
                    val iconUrl = getLiveBizViewModel().getExternalGiftPlatformConfigFlow().value
                    getLiveBottomManager().post(
                        LiveUpdateGiftButtonEvent(
                            isDataReady(),
                            isBottomVisible(),
                            iconUrl?.getGiftIcon()
                        )
                    )
                }
            )
            // Publishes this run's manager in the field so the rest of the fragment reaches the
            // current one.
            giftDiscountManager = discountManager
            try {
                // Each platform emitted by the gift flow triggers a refresh of this run's manager.
                // The finally block runs whether collection completes or the coroutine is
                // cancelled.
                getLiveBizViewModel().getGiftIntFlow().collect { platform ->
                    discountManager.refresh(platform)
                }
            } finally {
                // Release the manager once collection stops; only clear the field if it still holds this one
                discountManager.dispose()
                if (giftDiscountManager === discountManager) {
                    giftDiscountManager = null
                }
            }
        }
    }

    private fun reportScrollTrack(){
        // Empty strings stand in for the party and stream ids when the listener or either id is
        // null, so the report is still sent.
        getWatchTaskManager().reportScroll(getLiveId(),getListener()?.getPartyId()?: "",getTjdot(),getListener()?.getStreamId()?:"")
        // Skipped entirely when there is no listener.
        getListener()?.handleFromAction("scroll")
    }

    private lateinit var songRecognitionMonitorViewManager: SongRecognitionMonitorViewManager

    private lateinit var layoutChangeListener: View.OnLayoutChangeListener

    /**
     * 父容器
     */
    private var container: ViewGroup? = null

    private var fragmentContainerView: FragmentContainerView? = null

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private var anchorView: View? = null
    private var commentAreaBlockDialog: CommentAreaBlockDialog? = null


    // Order matters here. The margin and listeners are set before the posted relayout, so that
    // pass sees the current mode and both listeners are already attached.
    private fun setupContentRoot(rootView: View) {
        anchorView = rootView
        // Clamped so a negative inset margin is stored as 0. For example, -12 becomes 0 and 24
        // stays 24.
        mode = getTopInset().coerceAtLeast(0)
        rootView.addOnLayoutChangeListener(layoutChangeListener)
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            onWindowInsetsApplied(v, insets)
        }
        // Posted rather than called directly, so the relayout and insets request run after the
        // current message, once the root view is in a state to take them.
        rootView.post {
            relayoutAndRequestInsets(rootView)
        }
    }

    // Stays 0 until setupContentRoot stores the clamped margin.
    private var mode = 0

    // Returns without doing anything when no dialog is held. Otherwise the dialog is reset and
    // dismissed before it is handed back to the reference.
    private fun dismissLiveGuessDialog() {
        val dialog = guideDialogReference.getDialog() ?: return
        dialog.resetAndDismiss()
        guideDialogReference.release(dialog)
    }
}
