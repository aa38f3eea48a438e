package com.bralefen.detail.watch.live.biz;

import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.lifecycleScope;
import com.bralefen.R;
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
import com.bralefen.detail.uicontrol.PlayUIHideControl;
import com.bralefen.detail.view.H5NativeView;
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper;
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer;
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment;
import com.bralefen.detail.watch.live.biz.chipgift.configChipGift;
import com.bralefen.detail.watch.live.biz.chipgift.ChipGiftAnimationFragment;
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer;
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment;
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager;
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment;
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener;
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment;
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment;
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager;
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener;
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment;
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment;
import com.bralefen.detail.watch.live.biz.h5.event.UpdateLinkEvent;
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher;
import com.bralefen.detail.watch.live.biz.keyboard.LiveKeyboardEventSupplementManager;
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment;
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener;
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback;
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
import com.bralefen.kotlin.fragment.hostOwner;
import com.bralefen.lifecycle.repeatOnResumed;
import com.bralefen.live.hard.song.KtvSingingRecognitionRtcAdapters;
import com.bralefen.live.hard.song.VoiceRoomSongRecognitionMicState;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.musicplayer.api.MusicRoomRoleState;
import com.bralefen.musicplayer.api.MusicRuntimeProvider;
import com.bralefen.musicplayer.fragment.MusicControlHost;
import com.bralefen.musicplayer.fragment.MusicControlHostProvider;
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState;
import com.bralefen.musicplayer.fragment.MusicFragment;
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelFactory;
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner;
import com.bralefen.mytaskredpoint.MyTaskRedPointManager;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.HeadSetManager;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.subscript.WatchSubscriptFragment;

import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharingStarted;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.first;
import kotlinx.coroutines.flow.stateIn;
import kotlinx.coroutines.launch;

class LiveBizFragment : BaseFragment(), HasDefaultViewModelProviderFactory, BigGiftContainer,
    GiftPanelShowHelper,
    GiftPanelListener,
    WatchSubscriptFragment.WatchSubscriptExpandListener, WeakHandler.IHandler, WatchMoreDialogListener,
    H5WatchGroup.H5StatusListener, WatchMoreDialog.OnWatchMoreClickListener, QuerySixinUnReadListener,
    LiveBizRedPacketFragment.RedPacketFragmentListener, LiveBottomContainer, H5WatchGroup.H5WatchGroupCallback,
    PushFlowHolder, GetViewsFrameHelper, NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener,
    H5PluginFragment.Listener, GiftPanelViewModelStoreOwner, LiveChipGiftAnimationContainer,
    RedPacketGroup.ChipGiftAnimationListener, LiveMyUpvoteContainer, LivePraiseContainer, H5WatchGroup.H5ExternalGiftSequenceListener, BuffGiftFragment.Listener, LiveClearFragment.Listener, LiveMyEquipmentContainer, PopupViewObserver, ValueCallback<String>, WatchMoreWanView.OnWanClickListener, IPlayBottomListener, LiveStateListener, IPlayBottomAction, QuitClubCallback, LiveGestureManager.LiveGestureListener, LivePrivateChatManager.LivePrivateChatListener, LiveTipManager.LiveTipListener, EditInputFragment.Listener, EditInputView.HotWordsListener, EditInputView.InputTextListener, LiveFlyFragment.Listener, OutlayHotWordFragment.Listener, NobleInvisibleHelper.InvisibleCallBack, LiveSnapManager.Listener, FansGroupTargetFragment.TaskGiftDialog, BigGiftLeftAnimVisibilityListener, LiveWorldChatFragment.WorldChatFragmentListener, H5PagListener, GiftListHolder, LiveBizTopFragment.Listener, BossClubManagerCallback, H5PluginManager.ProomActionCallback, MultiLinkMicFragmentListener, GradualFragment.Listener, LiveProomSettingManager.Listener, CommonCallBack, GuardAnimCallback, LiveProomManager.Listener, LiveProomLinkFragment.Listener, CommonRtcBizHolder, LeftGiftAnimFragment.Listener, GiftExtraTitleManager.GiftExtraTitleListener, ChatManager.ChatBeanListener, VoteSurface.PraiseShowListener, LiveCountDownManager.Listener, BigGiftPlayListener, GiftAndPagPlayStateListener, DialogGiftPanelFragment.Listener, LiveWatchEnterFragment.Listener, GuardVisibilityController, MusicControlHost, MusicControlHostProvider, MusicRuntimeProvider, MusicWidgetViewModelOwner, LiveVideoEnhanceSurfaceReadyListener, MusicFragment.Listener {

    private var headSetManager: HeadSetManager? = null
    private var chipGiftAnimJob: Job? = null
    private var isRoomActive = false
    private var myTaskRedPointManager: MyTaskRedPointManager? = null
    private var titleView: TextView? = null
    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null
    private var iconView: ImageView? = null
    private val fixedLyricsViewportFlow = MutableStateFlow<FixedLyricsViewport?>(null)
    private val fixedLyricsRuntimeState = MutableStateFlow(MusicFixedLyricsRuntimeState())
    private val flagLiveData = MutableLiveData<Boolean>()
    private val voiceRoomSongRecognitionMicState = VoiceRoomSongRecognitionMicState()
    private lateinit var playUIHideControl: PlayUIHideControl
    private val watchEventHelper = WatchEventHelper()
    private var chatVisible = false
    private val commonRtcBizListener = CommonRtcBizListenerImpl(this)

    // Built on first access, so liveFeed.isPRoom is read at that moment. Until the users flow
    // emits, the role state is seeded from that value. Sharing is bound to lifecycleScope.
    private val musicRoomRoleStateFlow: StateFlow<MusicRoomRoleState> by lazy {
        musicRoomRoleMapFlow(bk().getProomUsersFlow(), this)
            .stateIn(
                scope = lifecycleScope,
                started = SharingStarted.c(),
                initialValue = MusicRoomRoleState(!liveFeed.isPRoom)
            )
    }

    private val musicWidgetViewModelFactory by lazy {
        // isProom() is evaluated once, when the factory is first requested.
        // fixedLyricsRuntimeState is the same instance this fragment holds, so its updates are
        // visible to the factory's view models.
        MusicWidgetViewModelFactory(this, isProom(), hostOwner(), fixedLyricsRuntimeState)
    }

    private fun initLeaveSaveFlow() {
        val isFirstSend = Ref.BooleanRef().apply { element = true }
        // Starts at 20 * 1000 = 20000. All three values are held in Ref boxes so the collector
        // reads and updates the same shared objects on every emission. Plain locals would be
        // passed as copies and never change.
        val leaveSaveInterval = Ref.IntRef().apply { element = 20 * 1000 }
        val canAcceptLeaveMessage = Ref.BooleanRef().apply { element = true }
        lifecycleScope.launch {
            getChatManager(this@LiveBizFragment).leaveSaveFlow().collect(
                leaveSaveCollector(
                    isFirstSend,
                    canAcceptLeaveMessage,
                    leaveSaveInterval,
                    this@LiveBizFragment
                )
            )
        }
    }

    // 停止演唱识别并释放相关资源
    private fun stopSingingRecognition(reason: String) {
        // Each handle is nulled right after it is cancelled or released. A repeated call therefore
        // skips these steps instead of acting on stale objects.
        chipGiftAnimJob?.cancel()
        chipGiftAnimJob = null
        headSetManager?.release()
        headSetManager = null
        voiceRoomSongRecognitionMicState.reset()
        isRoomActive = false
        KtvSingingRecognitionRtcAdapters.releaseVoiceRoom(reason)
    }

    private fun updateLinkMicState(
        hadLianMaiPrivilege: Boolean,
        isClear: Boolean,
        allLink: Boolean
    ) {
        // Level threshold and privilege must both hold, or allLink overrides both. Example: level
        // 10 with a minimum of 15 gives false even with the privilege, unless allLink is true.
        val canLianmai =
            (UserUtilsLite.getUserLevel() >= PreferenceManager.getLinkMicMinLevel() && hadLianMaiPrivilege) || allLink
        // The tip-sent flag always mirrors the entry visibility. It is true only when the entry is
        // shown: not cleared, allowed, logged in, and the video-size flag is false.
        if (!isClear && canLianmai && UserUtilsLite.isLogin()) {
            if (bk().getVideoSizeFlag().value) {
                setSupportLinkVisible(false)
                bk().setTipSent(false)
            } else {
                setSupportLinkVisible(true)
                bk().setTipSent(true)
            }
        } else {
            setSupportLinkVisible(false)
            bk().setTipSent(false)
        }

        // Posted on every call, whichever branch ran. canLianmai here ignores login state and the
        // video-size flag.
        h5NativeManager.postEvent(UpdateLinkEvent(isClear, canLianmai))
    }

    // Suspends until the first chip-gift event arrives, and only then attaches the animation
    // fragment. No fragment is added for rooms that never emit one. Cancelling the returned Job
    // before that point skips the add entirely.
    private fun LifecycleCoroutineScope.handleChipGiftAnim(): Job {
        return launch {
            val messageTip = bk().getChipGiftEvents().first()
            val fragment = ChipGiftAnimationFragment.newInstance()
            // The synchronous commitNow attaches the fragment before configChipGift runs. The
            // state-loss variant lets this happen even after the host state has been saved.
            childFragmentManager.beginTransaction().add(R.id.j9, fragment, "ChipGiftAnimationFragment").commitNowAllowingStateLoss()
            // The same event flow is passed on after first() has consumed one item, so the
            // fragment gets the later events. The first one arrives separately as messageTip.
            configChipGift(fragment, messageTip, bk().getChipGiftEvents(), bk().dismissDialogFlow)
        }
    }

    private fun initLiveInfoFlow() {
        repeatOnResumed(this, Lifecycle.State.CREATED) {
            bk().liveInfoFlow().collect(
                liveInfoCollector(this@LiveBizFragment)
            )
        }
    }

    private fun removeChildFragment() {
        // Returns quietly when the container holds no fragment.
        val fragment = childFragmentManager.findFragmentById(R.id.p6) ?: return
        // The removal is asynchronous and may take effect after this method returns.
        childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
    }

    private fun updateMoreLiveEntryVisibility() {
        // Reads a one-off snapshot of the global state. The entry is not updated again until this
        // method is called once more.
        val state = LiveGlobalStateManager.getState().value
        // In landscape the entry stays hidden even while chat is visible.
        val canEnterLive = chatVisible && !isScreenLandActive()
        val visible = MoreLiveEntryPolicy.canEnter(
            canEnterLive,
            bk().isH5ControlEnabled(),
            state.clear,
            state.record
        )
        // INVISIBLE keeps the title's layout space, so neighbouring views do not shift when it
        // toggles.
        titleView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun isCurrentRoom(roomId: String?): Boolean {
        // TextUtils.equals treats two nulls as equal. A null roomId therefore matches when a() is
        // also null.
        if (!TextUtils.equals(roomId, a())) {
            return false
        }
        return true
    }

    private fun LifecycleCoroutineScope.handleClearState() {
        // Collection is tied to RESUMED here, unlike initLiveInfoFlow, which passes CREATED.
        repeatOnResumed(this@LiveBizFragment, Lifecycle.State.RESUMED) {
            LiveGlobalStateManager.getState().collect(
                clearStateCollector(this@LiveBizFragment)
            )
        }
    }

}
