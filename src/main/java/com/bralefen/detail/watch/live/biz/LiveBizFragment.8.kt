package com.bralefen.detail.watch.live.biz;
import android.content.DialogInterface;
import android.webkit.ValueCallback;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.Lifecycle;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.WatchEventHelper;
import com.bralefen.detail.equipment.LiveMyEquipmentContainer;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.detail.refactor.dialog.WatchMoreDialog;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomListener;
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftContainer;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftPlayListener;
import com.bralefen.detail.refactor.livefeature.h5.GetViewsFrameHelper;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView;
import com.bralefen.detail.view.H5NativeView;
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper;
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer;
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment;
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer;
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment;
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager;
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment;
import com.bralefen.detail.watch.live.biz.editinput.event.LiveKeyboardChangeEvent;
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener;
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment;
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment;
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager;
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener;
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment;
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment;
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher;
import com.bralefen.detail.watch.live.biz.keyboard.LiveKeyboardEventSupplementManager;
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment;
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener;
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback;
import com.bralefen.detail.watch.live.biz.outlayhotword.LiveOutlayHotWordManager;
import com.bralefen.detail.watch.live.biz.outlayhotword.OutlayHotWordFragment;
import com.bralefen.detail.watch.live.biz.privatechat.LivePrivateChatManager;
import com.bralefen.detail.watch.live.biz.proom.LiveProomLinkFragment;
import com.bralefen.detail.watch.live.biz.proom.LiveProomManager;
import com.bralefen.detail.watch.live.biz.proom.LiveProomSettingManager;
import com.bralefen.detail.watch.live.biz.protocol.QuerySixinUnReadListener;
import com.bralefen.detail.watch.live.biz.redpacket.LiveBizRedPacketFragment;
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder;
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListenerImpl;
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager;
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager;
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer;
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer;
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment;
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport;
import com.bralefen.detail.watch.push.PushFlowHolder;
import com.bralefen.fansgroup.charge.QuitClubCallback;
import com.bralefen.fansgroup.target.FansGroupTargetFragment;
import com.bralefen.giftnew.DialogGiftPanelFragment;
import com.bralefen.giftnew.GiftPanelListener;
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner;
import com.bralefen.giftnew.manager.center.gift.GiftListHolder;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.h5plugin.PopupViewObserver;
import com.bralefen.h5plugin.manager.H5PagListener;
import com.bralefen.lifecycle.repeatOnResumed;
import com.bralefen.live.hard.KtvCloudConfig;
import com.bralefen.musicplayer.api.MusicRuntimeProvider;
import com.bralefen.musicplayer.fragment.MusicControlHost;
import com.bralefen.musicplayer.fragment.MusicControlHostProvider;
import com.bralefen.musicplayer.fragment.MusicFragment;
import com.bralefen.musicplayer.fragment.MusicRNDialog;
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.subscript.WatchSubscriptFragment;

import kotlin.Lazy;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * 直播间的业务容器
 *
 */
@StabilityInferred(parameters = 0)
class LiveBizFragment : BaseFragment(),
    HasDefaultViewModelProviderFactory,
    BigGiftContainer,
    GiftPanelShowHelper,
    GiftPanelListener,
    WatchSubscriptFragment.WatchSubscriptExpandListener,
    WeakHandler.IHandler,// handler
    WatchMoreDialogListener,
    H5WatchGroup.H5StatusListener,
    WatchMoreDialog.OnWatchMoreClickListener, QuerySixinUnReadListener,
    LiveBizRedPacketFragment.RedPacketFragmentListener, LiveBottomContainer,
    H5WatchGroup.H5WatchGroupCallback, PushFlowHolder, GetViewsFrameHelper,
    NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener, H5PluginFragment.Listener,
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
    MusicRuntimeProvider, MusicWidgetViewModelOwner,
    LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener {

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private val targetScreenSurface: TargetScreenSurface? get() {
        // Read on every access rather than cached, so it is null whenever bizContainer is null.
        return bizContainer?.targetScreenSurface
    }

    private val commonRtcBizListener: CommonRtcBizListenerImpl

    // A MutableStateFlow always holds a value and drops an update equal to the current one, so
    // collectors see only changes.
    private val fixedLyricsViewportFlow: MutableStateFlow<FixedLyricsViewport>

    private val outlayHotWordManagerLazy: Lazy<LiveOutlayHotWordManager>

    /**
     * 选歌弹窗
     */
    private var musicRNDialog: MusicRNDialog? = null

    /**
     * 标记，选歌中是否有下载任务
     */
    private var downloadingFlag: Boolean = false

    /**
     * 后台下载状态
     */
    private var cachedStatus: String

    private val watchEventHelper: WatchEventHelper

    private var fragmentContainer2: FragmentContainerView? = null

    // The manager is created on the first call and reused after that.
    private fun getOutlayHotWordManager(): LiveOutlayHotWordManager = outlayHotWordManagerLazy.value

    // collect suspends until its flow completes, so each flow gets its own repeatOnResumed block.
    // Two collects in one block would leave the second waiting on the first and never running.
    private fun collectGestureBlockerFlows() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            bizViewModel.positionFlag.collect {
                // Gestures are blocked only while the position flag equals 2. Any other value
                // clears the POSITION_BLOCK key.
                setBlockedKey(LiveBizViewModel.POSITION_BLOCK,it == 2)
            }
        }
        repeatOnResumed(Lifecycle.State.CREATED) {

            // This is the same flow that onKeyboardSupplementEvent emits into, so supplemented
            // keyboard events come back here to onKeyboardChanged.
            bizViewModel.keyboardChangeFlow.collect {
                onKeyboardChanged(it)
            }
        }
        repeatOnResumed(Lifecycle.State.CREATED) {
            bizViewModel.popupFlow.collect {
                setBlockedKey(LiveBizViewModel.POPUP, it.visible())
            }
        }
        repeatOnResumed(Lifecycle.State.CREATED) {
            bizViewModel.moreDialogShowFlow.collect {
                setBlockedKey(LiveBizViewModel.MORE_DIALOG, it)
            }
        }

        repeatOnResumed(Lifecycle.State.CREATED) {
            // Dismiss requests are handled here rather than through a blocker key, so they never
            // change the gesture block state.
            bizViewModel.dismissDialogFlow.collect {
                onDismissDialog(it)
            }
        }

        repeatOnResumed(Lifecycle.State.CREATED) {
            bizViewModel.giftStateFlow.collect{
                setBlockedKey(LiveBizViewModel.GIFT_WINDOW, it)
            }
        }
    }

    // 非 proom 房间，或 proom 房间的 KTV 配置可用
    private fun canUseKtv(): Boolean {
        // Because of the short-circuit, feed.publicroom is read only for proom rooms. Non-proom
        // rooms are always allowed.
        return !isProom() || KtvCloudConfig.isKtvEnabled(feed.publicroom)
    }

    fun runPendingTask() {
        handlePendingTask()
    }

    private fun getProomName(): String {
        // Returns an empty string when there is no proom bean or its prname is null, so callers
        // never get null.
        return this.liveProomBean?.prname ?: ""
    }

    private fun handleDownloadState() {
        when {
            "has_downloading" == cachedStatus -> {
                // The flag is set before the dialog is dismissed and is never cleared in this
                // method, so it stays true across later calls.
                downloadingFlag = true
                dismissMusicRNDialog(false)
            }

            else -> {
                dismissMusicRNDialog(true)
            }
        }
    }

    private fun isMusicDialogShowing(): Boolean {
        // False when the dialog was never created, when the fragment has no dialog yet, or when it
        // is hidden.
        return musicRNDialog?.dialog?.isShowing ?: false
    }

    // 键盘弹起时屏蔽手势，并把事件转发给 ViewModel
    private fun onKeyboardSupplementEvent(event: LiveKeyboardChangeEvent) {
        // The block key is set before the event is emitted, so gestures are already blocked when
        // the collector reacts.
        setBlockedKey("keyboard", event.isShow)
        // tryEmit does not suspend, and its result is ignored, so an event that cannot be
        // delivered is dropped silently.
        bizViewModel.keyboardChangeFlow.tryEmit(event)
    }

    private fun onCommentAreaDialogDismiss(dialog: DialogInterface) {
        // Only clears the block. The key string must match the one used when the comment area was
        // shown, or the block stays on.
        setBlockedKey("comment_area_block", false)
    }
}
