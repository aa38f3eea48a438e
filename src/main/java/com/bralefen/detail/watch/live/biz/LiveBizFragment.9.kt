package com.bralefen.detail.watch.live.biz

import android.view.View
import android.webkit.ValueCallback
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.chat.ChatFansGroupRemind
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.manager.game.platformv2.GamePlatformRoomCoordinator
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
import com.bralefen.detail.watch.live.DyContentHeightDispatcher
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterManager
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.keyboard.LiveKeyboardEventSupplementManager
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.notice.LiveBizNoticeFragment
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
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteFragment
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.upvote.attachUpvoteHelper
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.dispatch.CloseActivityEvent
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.remind.RemindDialogFragment
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.kotlin.fragment.fragmentOwner
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.live.quit.caption.CaptionGroup
import com.bralefen.manager.EventBusManager
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.push.chat.ChatManager
import com.bralefen.push.service.configNotice
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Single host fragment that implements the listener and container interfaces of the live-watch
 * child features, so those features call back into this one object.
 */
@StabilityInferred(parameters = 0)
class LiveBizFragment : BaseFragment(), HasDefaultViewModelProviderFactory,
    BigGiftContainer,
    GiftPanelShowHelper,
    GiftPanelListener,
    WatchSubscriptFragment.WatchSubscriptExpandListener, WeakHandler.IHandler,
    WatchMoreDialogListener, H5WatchGroup.H5StatusListener,
    WatchMoreDialog.OnWatchMoreClickListener, QuerySixinUnReadListener,
    LiveBizRedPacketFragment.RedPacketFragmentListener, LiveBottomContainer,
    H5WatchGroup.H5WatchGroupCallback, PushFlowHolder, GetViewsFrameHelper, NativeViewInfoDispatcher,
    H5NativeView.H5NativeViewListener, H5PluginFragment.Listener, GiftPanelViewModelStoreOwner,
    LiveChipGiftAnimationContainer, RedPacketGroup.ChipGiftAnimationListener,
    LiveMyUpvoteContainer,
    LivePraiseContainer, H5WatchGroup.H5ExternalGiftSequenceListener,
    BuffGiftFragment.Listener, LiveClearFragment.Listener, LiveMyEquipmentContainer,
    PopupViewObserver, ValueCallback<String>, WatchMoreWanView.OnWanClickListener,
    IPlayBottomListener, LiveStateListener, IPlayBottomAction, QuitClubCallback,
    LiveGestureManager.LiveGestureListener, LivePrivateChatManager.LivePrivateChatListener,
    LiveTipManager.LiveTipListener, EditInputFragment.Listener, EditInputView.HotWordsListener,
    EditInputView.InputTextListener, LiveFlyFragment.Listener,
    OutlayHotWordFragment.Listener, NobleInvisibleHelper.InvisibleCallBack,
    LiveSnapManager.Listener, FansGroupTargetFragment.TaskGiftDialog, BigGiftLeftAnimVisibilityListener,
    LiveWorldChatFragment.WorldChatFragmentListener,
    H5PagListener,GiftListHolder,LiveBizTopFragment.Listener,
    BossClubManagerCallback, H5PluginManager.ProomActionCallback,
    MultiLinkMicFragmentListener,GradualFragment.Listener,LiveProomSettingManager.Listener,
    CommonCallBack,
    GuardAnimCallback, LiveProomManager.Listener,LiveProomLinkFragment.Listener,CommonRtcBizHolder,
    LeftGiftAnimFragment.Listener, GiftExtraTitleManager.GiftExtraTitleListener,
    ChatManager.ChatBeanListener, VoteSurface.PraiseShowListener, LiveCountDownManager.Listener,
    BigGiftPlayListener, GiftAndPagPlayStateListener, DialogGiftPanelFragment.Listener,LiveWatchEnterFragment.Listener,
    GuardVisibilityController,
    MusicControlHost, MusicControlHostProvider, MusicRuntimeProvider,
    MusicWidgetViewModelOwner, LiveVideoEnhanceSurfaceReadyListener, MusicFragment.Listener{

    private var gamePlatformCoordinator: GamePlatformRoomCoordinator? = null

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private var proomManager: LiveProomManager? = null

    private val fixedLyricsViewportFlow = MutableStateFlow(FixedLyricsViewport())
    // Seeded from the viewport flow's value at construction time.
    private val musicFixedLyricsState = MutableStateFlow(MusicFixedLyricsRuntimeState(viewport = fixedLyricsViewportFlow.value))

    private val roomId: String

    // The value is set synchronously, so the first observer sees true. MutableLiveData.setValue
    // requires the main thread, so this fragment must be constructed on it.
    private val flagLiveData = MutableLiveData<Boolean>().also {
        it.value = true
    }

    private val commonRtcBizListener: CommonRtcBizListenerImpl

    // Built on first access only; it throws if videoInfoHolder is still null or if no parent
    // fragment or activity supplies sync data.
    val viewModel: LiveBizViewModel by lazy {
        val holder = videoInfoHolder!!
        val videoInfoFlow = holder.videoInfoFlow
        // nearest parent fragment holding the sync data, else the activity
        var syncParent: Fragment? = parentFragment
        while (syncParent != null && syncParent !is SyncDataFlowHolder) {
            syncParent = syncParent.parentFragment
        }
        val syncHolder = (syncParent as? SyncDataFlowHolder) ?: (activity as? SyncDataFlowHolder)
        val syncDataFlow = syncHolder!!.syncDataFlow()
        // nearest parent fragment dispatching the content height, else the activity
        var heightParent: Fragment? = parentFragment
        while (heightParent != null && heightParent !is DyContentHeightDispatcher) {
            heightParent = heightParent.parentFragment
        }
        val heightDispatcher = (heightParent as? DyContentHeightDispatcher) ?: (activity as? DyContentHeightDispatcher)
        // Without a dispatcher, a fresh flow fixed at 0 is used, so the view model sees a content
        // height of 0.
        val contentHeightFlow = heightDispatcher?.contentHeightFlow ?: MutableStateFlow(0)
        LiveBizViewModel(
            liveWatch, roomId, videoInfoFlow, syncDataFlow, liveFeed, contentHeightFlow, relateKey,
            fragmentOwner(this), rnLayoutViewModel?.layoutState(), rnLayoutViewModel?.layoutEvents()
        )
    }

    private val watchEnterManager by lazy {
        LiveWatchEnterManager()
    }

    private val privateChatManager: LivePrivateChatManager by lazy {
        LivePrivateChatManager(this)
    }

    // Defaults to 0 when the key is absent; requireArguments throws if the fragment was created
    // without an arguments bundle.
    private val externalGiftRefreshDelayMs by lazy {
        requireArguments().getLong("key_external_gift_refresh_after_login_delay_ms", 0L)
    }

    private val proomSettingManager: LiveProomSettingManager by lazy {
        LiveProomSettingManager(this)
    }

    // Suspends until the first double tap, and only then adds the upvote fragment; the same flow
    // is handed on so later taps reach the helper. One launch adds at most one fragment.
    private fun LifecycleCoroutineScope.handleMyUpvote(): Job = launch {
        val event = viewModel.doubleTapEventFlow.first()
        val fragment = LiveMyUpvoteFragment.newInstance()
        childFragmentManager.p().c(R.id.ea0, fragment, "LiveMyUpvoteFragment").j()
        attachUpvoteHelper(fragment, event, viewModel.doubleTapEventFlow)
    }

    // true unless this is a proom the current user is not part of
    private fun isUserOutsideProom(): Boolean {
        var result = true
        if (isProom()) {
            val manager = proomManager
            // A missing proom manager gives the same false result as the current user being in the
            // room; outside a proom the result is always true.
            if (manager == null || manager.containsUser(UserUtilsLite.getUserId())) {
                result = false
            }
        }
        return result
    }

    private fun showCaptionFragment(captionGroupList: List<CaptionGroup>) {
        val fragment = childFragmentManager.findFragmentById(R.id.Wz)
        val liveId = getLiveId()
        // The caption is shown at most once per container, and only when a non-empty live id
        // exists; CloseActivityEvent is posted only on that same path.
        if (fragment == null && !liveId.isNullOrEmpty()) {
            EventBusManager.getInstance().getBus().post(CloseActivityEvent(true))
            val captionFragment = CaptionFragment.newInstance(liveId, captionGroupList, true, true, false)
            childFragmentManager.p().c(R.id.Wz, captionFragment, "CaptionFragment").j()
            // The container view may be missing, hence the nullable lookup before changing its
            // background.
            val view: View? = findViewById(R.id.Wz)
            view?.setBackgroundColor(DisplayUtils.getColor(com.bralefen.resources.R.color.f))
        }
    }

    // Waits for the first notice before creating the notice fragment; later notices arrive through
    // the flow passed to configNotice.
    private fun LifecycleCoroutineScope.handleNotice(): Job = launch {
        val notice = viewModel.noticeEventFlow.first()
        val fragment = LiveBizNoticeFragment.newInstance(noticeStyleFlag())
        childFragmentManager.p().c(R.id.QG, fragment, "LiveBizNoticeFragment").l()
        configNotice(fragment, notice, viewModel.noticeEventFlow)
        // Set after the transaction is requested, so the listener is in place by the time the
        // notice reports a completed status.
        fragment.setOnNoticeListener { status -> handleCompletedStatus(status) }
    }

    private fun isPrivacyLive(): Boolean {
        // Once detached, liveFeed is not read and the live counts as not private.
        if (isDetached) {
            return false
        }
        return liveFeed.isPrivacy()
    }

    // Must run while attached and with a live view: requireActivity and viewLifecycleOwner throw
    // otherwise. The coordinator lives as long as the view lifecycle.
    private fun createGamePlatformCoordinator(key: String): GamePlatformRoomCoordinator {
        val activity = requireActivity()
        // A missing live id is passed as an empty string rather than null.
        val liveId = getLiveId() ?: ""
        val coordinator = GamePlatformRoomCoordinator(activity, key, liveId, viewLifecycleOwner)
        // Stored before binding, so the field is already set if bridge binding calls back into
        // this fragment.
        gamePlatformCoordinator = coordinator
        coordinator.bindNativeBridge(h5NativeManager.nativeBridge())
        // Called only after the native bridge is bound.
        GamePlatformRoomCoordinator.onCoordinatorCreated()
        return coordinator
    }

    private fun showFansGroupRemindDialog(cr: ChatFansGroupRemind) {
        // Fans-group reminders are never shown in a proom.
        if (isProom()) {
            return
        }
        // The tag check keeps a second reminder dialog from stacking on one already added.
        if (childFragmentManager.findFragmentByTag("RemindDialogFragment") != null) {
            return
        }
        val remind = RemindDialogFragment.Remind(cr.headimg, cr.name, cr.text, cr.anchor, cr.day, cr.type, cr.bean)
        val fragment = RemindDialogFragment.newInstance(remind)
        childFragmentManager.p().add(fragment, "RemindDialogFragment").j()
    }

}
