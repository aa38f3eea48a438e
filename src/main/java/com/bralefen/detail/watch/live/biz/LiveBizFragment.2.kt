package com.bralefen.detail.watch.live.biz

import android.os.Looper
import android.view.View
import android.view.ViewPropertyAnimator
import android.webkit.ValueCallback
import android.widget.Button
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.MutableLiveData
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.base.disturb.DialogDisturbStateChangedListener
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.chat.ChatZhongJiangChat
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.countdown.CountdownManager
import com.bralefen.detail.OnEventTimeListener
import com.bralefen.detail.WatchEventHelper
import com.bralefen.detail.WatchTimeManger
import com.bralefen.detail.disablefeature.PlayDisableFeatures
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.gift.OnGiftCallBack
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.gift.model.backpack.BackpackItem
import com.bralefen.detail.poptips.WatchRoomPopupListener
import com.bralefen.detail.poptips.WatchRoomPopupManager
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
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroupListener
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.uicontrol.PlayUIHideControl
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.event.LiveNotifyTipCountEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveRefreshFlShareDotEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowGiftIndicatorEvent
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
import com.bralefen.detail.watch.live.biz.gesture.RoomHorizontalGestureState
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.event.H5HidePkUserSelectEvent
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.keyboard.LiveKeyboardEventSupplementManager
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback
import com.bralefen.detail.watch.live.biz.outlayhotword.OutlayHotWordFragment
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordShowEvent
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
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePraiseBackpackEvent
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePraiseGiftEvent
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideDialogReference
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModel
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.MultiCallBack
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean
import com.bralefen.giftnew.manager.center.backpack.BackpackView
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.bean.PlayPagData
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.live.guesslike.LiveGusseDialog
import com.bralefen.live.hard.song.VoiceRoomSongRecognitionMicState
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.mytaskredpoint.MoreRedPointListener
import com.bralefen.mytaskredpoint.TipCountListener
import com.bralefen.push.chat.ChatManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.bralefen.views.live.LiveLoadingView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.atomic.AtomicBoolean

/**
 * This fragment implements many listener and container interfaces. Its fields hold the room state,
 * and the lazy helpers take this fragment as their host.
 */
class LiveBizFragment : BaseFragment(), HasDefaultViewModelProviderFactory, BigGiftContainer,
    GiftPanelShowHelper, GiftPanelListener, WatchSubscriptFragment.WatchSubscriptExpandListener,
    WeakHandler.IHandler, WatchMoreDialogListener, H5WatchGroup.H5StatusListener,
    WatchMoreDialog.OnWatchMoreClickListener, QuerySixinUnReadListener, LiveBizRedPacketFragment.RedPacketFragmentListener,
    LiveBottomContainer, H5WatchGroup.H5WatchGroupCallback, PushFlowHolder, GetViewsFrameHelper, NativeViewInfoDispatcher,
    H5NativeView.H5NativeViewListener, H5PluginFragment.Listener, GiftPanelViewModelStoreOwner,
    LiveChipGiftAnimationContainer, RedPacketGroup.ChipGiftAnimationListener, LiveMyUpvoteContainer,
    LivePraiseContainer, H5WatchGroup.H5ExternalGiftSequenceListener, BuffGiftFragment.Listener,
    LiveClearFragment.Listener, LiveMyEquipmentContainer, PopupViewObserver, ValueCallback<String>, WatchMoreWanView.OnWanClickListener,
    IPlayBottomListener, LiveStateListener, IPlayBottomAction, QuitClubCallback, LiveGestureManager.LiveGestureListener, LivePrivateChatManager.LivePrivateChatListener,LiveTipManager.LiveTipListener,
    EditInputFragment.Listener,EditInputView.HotWordsListener, EditInputView.InputTextListener, LiveFlyFragment.Listener, OutlayHotWordFragment.Listener,
    NobleInvisibleHelper.InvisibleCallBack, LiveSnapManager.Listener, FansGroupTargetFragment.TaskGiftDialog,
    BigGiftLeftAnimVisibilityListener, LiveWorldChatFragment.WorldChatFragmentListener,H5PagListener,GiftListHolder,
    LiveBizTopFragment.Listener, BossClubManagerCallback, H5PluginManager.ProomActionCallback, MultiLinkMicFragmentListener,
    GradualFragment.Listener, LiveProomSettingManager.Listener, CommonCallBack, GuardAnimCallback,  LiveProomManager.Listener, LiveProomLinkFragment.Listener, CommonRtcBizHolder,
    LeftGiftAnimFragment.Listener,
    GiftExtraTitleManager.GiftExtraTitleListener, ChatManager.ChatBeanListener, VoteSurface.PraiseShowListener, LiveCountDownManager.Listener,
    BigGiftPlayListener, GiftAndPagPlayStateListener, DialogGiftPanelFragment.Listener, LiveWatchEnterFragment.Listener,
    GuardVisibilityController, MusicControlHost, MusicControlHostProvider, MusicRuntimeProvider,
    MusicWidgetViewModelOwner, LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener {

    // Held so that a running collection can be cancelled through Job.cancel.
    private var collectJob: Job? = null

    private var loadingView: LiveLoadingView? = null

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private var pendingAnimator: ViewPropertyAnimator? = null

    private var actionButton: Button? = null

    private var layoutHeight: Int = 0

    // Scoped to this fragment and created on first access. Touching it before the fragment is
    // attached throws IllegalStateException.
    private val viewModel: LiveBizViewModel by viewModels()

    // Lazy helpers receive this fragment and are built on first use, not at construction. Their
    // creation order follows the order of first access.
    private val musicController by lazy { createMusicController(this) }

    // Stays null until a viewport is set. Like any StateFlow, setting a value equal to the current
    // one emits nothing.
    private val fixedLyricsViewportFlow: MutableStateFlow<FixedLyricsViewport?> = MutableStateFlow(null)

    private val fixedLyricsRuntimeStateFlow: MutableStateFlow<MusicFixedLyricsRuntimeState> =
        MutableStateFlow(MusicFixedLyricsRuntimeState())

    private val musicWidgetModelHolder by lazy { createMusicWidgetModelHolder(this) }

    private val musicRuntimeHolder by lazy { createMusicRuntimeHolder(this) }

    private val musicFixedLyricsHelper by lazy { createMusicFixedLyricsHelper(this) }

    private val bigGiftHelper by lazy { createBigGiftHelper(this) }

    // Also fragment-scoped, so it is shared by everything that asks this fragment for the gift
    // panel view model.
    private val giftPanelViewModel: GiftPanelViewModel by viewModels()

    // Read once when the fragment is constructed. A later login or account switch does not change
    // this value.
    private val userId: String = UserUtilsLite.getUserId()

    private val visibleLiveData = MutableLiveData<Boolean>()

    private val editInputHelper by lazy { createEditInputHelper(this) }

    private val giftPanelHelper by lazy { createGiftPanelHelper(this) }

    private val h5WatchGroup by lazy { createH5WatchGroup(this) }

    private val redPacketGroup by lazy { createRedPacketGroup(this) }

    private var lastLiveId: String = ""

    // Holding one listener instance lets removeOnLayoutChangeListener detach exactly the listener
    // that was added.
    private val rootLayoutChangeListener = View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        onRootLayoutChange(this, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
    }

    private val rootLayoutHelper by lazy { createRootLayoutHelper(this) }

    private val bottomActionHelper by lazy { createBottomActionHelper(this) }

    private val keyboardHelper by lazy { createKeyboardHelper(this) }

    private val songRecognitionHelper by lazy { createSongRecognitionHelper(this) }

    private val songRecognitionMonitorViewManager = SongRecognitionMonitorViewManager()

    private val songRecognitionMicState = VoiceRoomSongRecognitionMicState()

    private val songRecognitionController by lazy { createSongRecognitionController(this) }

    private val songRecognitionReporter by lazy { createSongRecognitionReporter(this) }

    private val tipHelper by lazy { createTipHelper(this) }

    // Bound to the main looper, so handled messages run on the main thread whichever thread posts
    // them.
    private val weakHandler = WeakHandler(this, Looper.getMainLooper())

    private val watchTimeManager = WatchTimeManger()

    private var playUIHideControl = PlayUIHideControl()

    private val watchEventHelper = WatchEventHelper()

    private val privateChatHelper by lazy { createPrivateChatHelper(this) }

    private val snapHelper by lazy { createSnapHelper(this) }

    private var isFirstShow = true

    private val gestureHelper by lazy { createGestureHelper(this) }

    private val countDownHelper by lazy { createCountDownHelper(this) }

    // A LinkedHashSet keeps tips in the order they were first added, and adding an already present
    // tip has no effect.
    private val shownTips: MutableSet<String> = LinkedHashSet()

    // Stored as one instance so registering and unregistering refer to the same listener object.
    private val dialogDisturbStateChangedListener = DialogDisturbStateChangedListener { state, disturbed ->
        onDialogDisturbStateChanged(this, state, disturbed)
    }

    // Each getter delegates to the fragment at call time, so the countdown always reads the
    // current live id, feed and author, never a snapshot.
    private val countdownPointListener: CountdownManager.PointListener = object : CountdownManager.PointListener {
        override fun getLiveId(): String? {
            return this@LiveBizFragment.getLiveId()
        }

        override fun getLiveFeed(): LiveFeed? {
            return this@LiveBizFragment.getLiveFeed()
        }

        override fun getAuthorId(): String? {
            return this@LiveBizFragment.getAuthorId()
        }
    }

    private val nobleInvisibleHelper by lazy { createNobleInvisibleHelper() }

    private val proomSettingHelper by lazy { createProomSettingHelper(this) }

    private val horizontalGestureHelper by lazy { createHorizontalGestureHelper(this) }

    private val roomHorizontalGestureState = RoomHorizontalGestureState()

    private val playDisableFeatures = PlayDisableFeatures()

    // Insertion ordered, and a repeated key replaces the previous count in place.
    private val tipCountMap: MutableMap<Int, Int> = LinkedHashMap()

    // Calling canShowPopup has side effects. It hides the proom and bottom panels and refreshes
    // popupStateManager even when it returns false. The hiding comes first so the panel checks
    // below see the state after hiding.
    private val watchRoomPopupManager = WatchRoomPopupManager(object : WatchRoomPopupListener {
        override fun canShowPopup(): Boolean {
            liveProomManager?.hidePanels()
            liveBottomManager.hidePanels()
            popupStateManager.refreshState()
            if (!isPopupBlocked() && popupStateManager.canShowPopup()) {
                val manager = liveProomManager
                // A missing liveProomManager counts as having no proom panel showing. A popup is
                // allowed only when no proom or bottom panel is still showing, popups are not
                // blocked, and popupStateManager agrees.
                if ((manager == null || !manager.isPanelShowing()) && !liveBottomManager.isPanelShowing()) {
                    return true
                }
            }
            return false
        }
    })

    private val popupViewHelper by lazy { createPopupViewHelper(this) }

    // Only isAnchor is forwarded. isMember and lightOn are not used here.
    private val isClubAnchorState: IsClubAuchorState? = object : IsClubAuchorState {
        override fun onStateChanged(isMember: Boolean, lightOn: Boolean, isAnchor: Boolean) {
            bossClubHelper.setAnchor(isAnchor)
        }
    }

    private val giftExtraTitleHelper by lazy { createGiftExtraTitleHelper() }

    private val chatBeanHelper by lazy { createChatBeanHelper() }

    private val voteSurfaceHelper by lazy { createVoteSurfaceHelper() }

    private val bigLeftAnimStateDispatcher = BigLeftAnimStateDispatcherImpl()

    private val bigLeftAnimHelper by lazy { createBigLeftAnimHelper() }

    private val subscriptHelper by lazy { createSubscriptHelper() }

    private val worldChatHelper by lazy { createWorldChatHelper(this) }

    private val buffGiftHelper by lazy { createBuffGiftHelper() }

    private val watchShareGroupListener: WatchShareGroupListener = object : WatchShareGroupListener {
        override fun getLiveFeed(): LiveFeed? {
            return this@LiveBizFragment.getLiveFeed()
        }

        override fun isAnchor(): Boolean {
            return this@LiveBizFragment.isAnchor()
        }

        // When sharing finishes, the share state is reset to false.
        override fun onShareFinished() {
            updateShareState(false)
        }
    }

    private val shareHelper by lazy { createShareHelper(this) }

    private val pushFlowHelper by lazy { createPushFlowHelper(this) }

    private val rtcBizHelper by lazy { createRtcBizHelper(this) }

    private val linkMicHelper by lazy { createLinkMicHelper(this) }

    private val multiLinkMicHelper by lazy { createMultiLinkMicHelper(this) }

    private var currentPkId: String = ""

    private var currentLinkId: String = ""

    private val watchEnterHelper by lazy { createWatchEnterHelper() }

    private val gradualManager by lazy { createGradualManager() }

    private val commonRtcBizListener = CommonRtcBizListenerImpl()

    private val guardAnimHelper by lazy { createGuardAnimHelper() }

    private val leftGiftAnimHelper by lazy { createLeftGiftAnimHelper() }

    // Kept as a single instance so that removeCallbacks with this same Runnable can cancel a
    // pending hide.
    private val delayedHideRunnable = Runnable { runDelayedHide(this) }

    private val pagPlayHelper by lazy { createPagPlayHelper() }

    private val enhanceSurfaceHelper by lazy { createEnhanceSurfaceHelper() }

    // Starts true. Being atomic, it can be flipped from any thread with compareAndSet, and only
    // one caller will see the first transition.
    private val isFirstZhongJiang = AtomicBoolean(true)

    // With replay 0, a collector that starts later never sees earlier items. The 1000-slot buffer
    // with DROP_OLDEST means tryEmit never fails and emit never suspends. When a slow collector
    // lets the buffer fill, the oldest pending items are discarded.
    private val zhongJiangChatFlow = MutableSharedFlow<ChatZhongJiangChat>(
        replay = 0,
        extraBufferCapacity = 1000,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val zhongJiangHelper by lazy { createZhongJiangHelper(this) }

    // Each dialog handed to this reference is passed to bindGuessDialog.
    private val guessLikeDialogReference = LiveFeatureGuideDialogReference<LiveGusseDialog> { dialog -> bindGuessDialog(dialog) }

    private val giftBroadAnimAware = object : GiftBroadAnimAware {}

    private val giftBroadHelper by lazy { createGiftBroadHelper() }

    private val onGiftCallBack: OnGiftCallBack = object : OnGiftCallBack {
        // Only the listener notification depends on needNotifyGiftDismiss. The hide event for the
        // PK user selector is always dispatched. onGiftPanelDismissed is posted, so it runs later
        // on the handler, after this callback has returned.
        override fun dismiss() {
            if (needNotifyGiftDismiss()) {
                val listener = this@LiveBizFragment.listener
                listener?.onGiftPanelDismiss()
            }
            h5PluginEventDispatcher.dispatch(H5HidePkUserSelectEvent)
            getHandler().post { this@LiveBizFragment.onGiftPanelDismissed() }
        }

        // A logged-out user is sent to the login screen and nothing is followed. When logged in, a
        // null or empty uid does nothing, and a null liveid is passed on as an empty string.
        override fun follow(uid: String?, liveid: String?) {
            if (UserUtilsLite.isLogin()) {
                if (uid != null && uid.isNotEmpty()) {
                    followManager?.follow(uid, liveid ?: "")
                }
            } else {
                ActivityJumpUtils.jumpLoginActivity(activity)
            }
        }

        override fun getRequestId(): String? {
            return this@LiveBizFragment.getRequestId()
        }

        override fun getWatchTime(): Long {
            return this@LiveBizFragment.getWatchTime()
        }

        // Read from the global clear state on every call, so it reflects the latest clear-screen
        // toggle.
        override fun isClearScreen(): Boolean {
            return LiveGlobalStateManager.clearState.value.isClear
        }

        // A null gift is ignored. Only non-null gifts reach giftController.
        override fun onClickBattleGift(bean: GiftModel?, platform: Int) {
            if (bean == null) {
                return
            }
            giftController.onClickBattleGift(bean, platform)
        }

        override fun sendGiftAnimation(giftBean: GiftModel?, view: View?) {
            giftController.postPraiseEvent(LivePraiseGiftEvent(giftBean, view))
        }

        // The indicator event is dispatched before the button update. The button update carries
        // the gift-new flag, the buff flag and the external platform button config, which may be
        // null.
        override fun showNewTips(show: Boolean) {
            liveBottomManager.dispatch(LiveShowGiftIndicatorEvent(show))
            val showBuff = isShowBuff()
            StringBuilder().append("showNewTips----mStateBean.isShowBuff()==").append(showBuff)
            liveBottomManager.dispatch(
                LiveUpdateGiftButtonEvent(
                    isShowGiftNew(),
                    isShowBuff(),
                    giftController.externalGiftPlatformConfig.value?.buttonConfig
                )
            )
        }

        // These callbacks do nothing in this fragment.
        override fun noEnoughSunBalance() {}

        override fun onGiftSelected(bean: GiftModel?) {}

        override fun sendGiftSuccess(chatBean: ChatGift?, giftModel: GiftModel?) {}

        override fun show() {}

        override fun showProfile(showProfileBean: ShowProfileBean?) {}
    }

    private val backpackUseListener: BackpackView.BackpackUseListener = object : BackpackView.BackpackUseListener {
        // A praise event is posted only when both the item and the view are present.
        override fun onUse(backpackItem: BackpackItem?, view: View?) {
            if (view != null && backpackItem != null) {
                giftController.postPraiseEvent(LivePraiseBackpackEvent(backpackItem, view))
            }
        }

        override fun dismiss() {}
    }

    // Kotlin runs property initializers in declaration order, so onGiftCallBack and
    // backpackUseListener must stay declared above this line. If this moved above them,
    // MultiCallBack would receive null for both.
    private val multiCallBack = MultiCallBack(onGiftCallBack, backpackUseListener, this)

    private val giftPanelFragmentHelper by lazy { createGiftPanelFragmentHelper(this) }

    // A single shared instance, so a pending refresh can be removed with removeCallbacks before it
    // is posted again.
    private val refreshRunnable = Runnable { runRefresh(this) }

    private val redPointHelper by lazy { createRedPointHelper(this) }

    private val moreRedPointListener = MoreRedPointListener { count, type -> onMoreRedPointChanged(this, count, type) }

    private val tipCountListener: TipCountListener = object : TipCountListener {
        override fun onTipCount(count: Int) {
            liveBottomManager.dispatch(LiveNotifyTipCountEvent(count))
        }
    }

    private val mOnEventTimeListener = object : OnEventTimeListener {
        override fun onShareDotRefresh() {
            liveBottomManager.dispatch(LiveRefreshFlShareDotEvent)
        }

        override fun onRedPointRefresh() {
            // No refresh happens while myTaskRedPointManager is null.
            val manager = myTaskRedPointManager
            manager?.refresh(0)
        }

        override fun onTaskTime() {}

        override fun onHotWordTime() {
            outlayHotWordDispatcher.dispatch(LiveOutlayHotWordShowEvent)
        }
    }

    // Same buffering as zhongJiangChatFlow. There is no replay, and with 1000 items pending the
    // oldest one is dropped to make room for the newest.
    private val playPagDataFlow = MutableSharedFlow<PlayPagData>(
        replay = 0,
        extraBufferCapacity = 1000,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val pagDataHelper by lazy { createPagDataHelper(this) }

    private val musicFragmentHelper by lazy { createMusicFragmentHelper() }

    private val taskStateHelper by lazy { createTaskStateHelper() }

    // Starts as "all_completed" until a task state is assigned.
    private var taskState: String = "all_completed"

}
