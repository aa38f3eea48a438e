package com.bralefen.detail.watch.live.biz

import android.webkit.ValueCallback
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import com.engine.logfile.logMessage
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.chat.ChatZhongJiangChat
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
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
import com.bralefen.detail.uicontrol.PlayUIHideControl
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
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
import com.bralefen.detail.watch.live.biz.gift.big.LiveBigGiftManager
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
import com.bralefen.detail.watch.live.biz.redpacket.LiveRedPacketManager
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListenerImpl
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.upvote.handleUpvoteSyncData
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.proom.FixedLyricsLayoutPolicy
import com.bralefen.detail.watch.live.proom.FixedLyricsLayoutResult
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.live.hard.song.KtvSingingRecognitionRtcAdapters
import com.bralefen.live.hard.song.VoiceRoomSongRecognitionMicState
import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState
import com.bralefen.musicplayer.api.MusicPlayerVisibility
import com.bralefen.musicplayer.api.MusicRoomRoleState
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeLayout
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.proom.ProomStateGetter
import com.bralefen.push.chat.ChatManager
import com.bralefen.rtc.IRtcEngine
import com.bralefen.utils.HeadSetManager
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.MultiSyncData
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

class LiveBizFragment : BaseFragment(), HasDefaultViewModelProviderFactory, BigGiftContainer,
    GiftPanelShowHelper, GiftPanelListener,
    WatchSubscriptFragment.WatchSubscriptExpandListener, WeakHandler.IHandler,
    WatchMoreDialogListener, H5WatchGroup.H5StatusListener,
    WatchMoreDialog.OnWatchMoreClickListener, QuerySixinUnReadListener,
    LiveBizRedPacketFragment.RedPacketFragmentListener,
    LiveBottomContainer, H5WatchGroup.H5WatchGroupCallback, PushFlowHolder, GetViewsFrameHelper,
    NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener, H5PluginFragment.Listener,
    GiftPanelViewModelStoreOwner, LiveChipGiftAnimationContainer,
    RedPacketGroup.ChipGiftAnimationListener, LiveMyUpvoteContainer, LivePraiseContainer,
    H5WatchGroup.H5ExternalGiftSequenceListener,
    BuffGiftFragment.Listener, LiveClearFragment.Listener, LiveMyEquipmentContainer,
    PopupViewObserver, ValueCallback<String>,
    WatchMoreWanView.OnWanClickListener, IPlayBottomListener, LiveStateListener, IPlayBottomAction,
    QuitClubCallback, LiveGestureManager.LiveGestureListener,
    LivePrivateChatManager.LivePrivateChatListener, LiveTipManager.LiveTipListener,
    EditInputFragment.Listener, EditInputView.HotWordsListener, EditInputView.InputTextListener,
    LiveFlyFragment.Listener, OutlayHotWordFragment.Listener, NobleInvisibleHelper.InvisibleCallBack,
    LiveSnapManager.Listener, FansGroupTargetFragment.TaskGiftDialog, BigGiftLeftAnimVisibilityListener,
    LiveWorldChatFragment.WorldChatFragmentListener, H5PagListener, GiftListHolder,
    LiveBizTopFragment.Listener, BossClubManagerCallback, H5PluginManager.ProomActionCallback,
    MultiLinkMicFragmentListener, GradualFragment.Listener, LiveProomSettingManager.Listener,
    CommonCallBack, GuardAnimCallback, LiveProomManager.Listener, LiveProomLinkFragment.Listener,
    CommonRtcBizHolder, LeftGiftAnimFragment.Listener, GiftExtraTitleManager.GiftExtraTitleListener,
    ChatManager.ChatBeanListener, VoteSurface.PraiseShowListener, LiveCountDownManager.Listener,
    BigGiftPlayListener, GiftAndPagPlayStateListener, DialogGiftPanelFragment.Listener,
    LiveWatchEnterFragment.Listener, GuardVisibilityController, MusicControlHost,
    MusicControlHostProvider, MusicRuntimeProvider, MusicWidgetViewModelOwner,
    LiveVideoEnhanceSurfaceReadyListener, MusicFragment.Listener {

    private var headSetManager: HeadSetManager? = null

    private var isRoomActive: Boolean = false

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    // Created on first access, so fragments that never use red packets never build the manager.
    private val lazyRedPacket: Lazy<LiveRedPacketManager> = lazy { createRedPacketManager() }

    private val lazyBigGift: Lazy<LiveBigGiftManager> = lazy { createBigGiftManager() }

    // Null until a viewport is known. While null, fixed lyrics fall back to the old mode.
    private val fixedLyricsViewport = MutableStateFlow<FixedLyricsViewport?>(null)

    private val musicFixedLyricsState = MutableStateFlow(MusicFixedLyricsRuntimeState())

    private val voiceRoomSongRecognitionMicState = VoiceRoomSongRecognitionMicState()

    private lateinit var playUiHideControl: PlayUIHideControl

    private val commonRtcBizListener: CommonRtcBizListenerImpl = CommonRtcBizListenerImpl(this)

    // 本地中奖消息与聊天管理器中的中奖消息合并后的流
    private val zhongJiangFlow: Flow<ChatZhongJiangChat> by lazy { mergeZhongjiangFlow(this) }

    // With no replay and no extra buffer, emit suspends until current collectors take the value.
    // Values emitted while nothing is collecting are dropped.
    private val chatZhongJiangFlow = MutableSharedFlow<ChatZhongJiangChat>()

    // This collection lives for the whole lifetime of the given scope and is not restarted by
    // resume, unlike the flows started with repeatOnResumed.
    private fun launchIntroduceFlow(scope: LifecycleCoroutineScope) = scope.launch {
        getLiveBizViewModel().getActionEventFlow().collect(LiveIntroduceCollector(this@LiveBizFragment))
    }

    private fun startChatActiveDialogFlow() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            getLiveBizViewModel().getActiveDialogFlow()
                .collect(ChatActiveDialogCollector(this@LiveBizFragment))
        }
    }

    // 根据语音房、白名单、播放器可见性和视口计算固定歌词布局
    private fun updateFixedLyricsRuntime(
        state: MusicAudienceRequestEntryState,
        viewport: FixedLyricsViewport?,
    ) {
        // Fallback state with the bounds cleared. Every branch except a valid layout returns this,
        // so stale bounds from the incoming state are never carried forward.
        val safeBaseState = state.copy(
            fixedLyricsBounds = null,
        )
        val layoutSpec = state.fixedLyricsLayoutSpec
        var mode = "OLD"
        var reason = "notVoiceRoom"
        var runtimeLayout: MusicFixedLyricsRuntimeLayout? = null
        // Checks run in this order, and the first one that fails sets the reported reason. For
        // example, in a non-voice room with no viewport yet, the reason is "notVoiceRoom", not
        // "viewportUnavailable".
        val nextState = when {
            !isProom() -> {
                reason = "notVoiceRoom"
                safeBaseState
            }
            !isVisibilityFlagOn() -> {
                reason = "outsideWhitelist"
                safeBaseState
            }
            // A fixed layout is used only when the player is explicitly hidden. Any other
            // visibility value falls back to the old mode.
            state.playerVisibility != MusicPlayerVisibility.EXPLICIT_HIDDEN -> {
                reason = "playerVisibility"
                safeBaseState
            }
            layoutSpec == null -> {
                reason = "layoutInvalidOrMissing"
                safeBaseState
            }
            // The viewport stays null until one is published into fixedLyricsViewport, so updates
            // made before then always fall back.
            viewport == null -> {
                reason = "viewportUnavailable"
                safeBaseState
            }
            else -> {
                when (
                    val layoutResult = FixedLyricsLayoutPolicy.computeLayout(
                        spec = layoutSpec,
                        viewport = viewport,
                    )
                ) {
                    is FixedLyricsLayoutResult.Invalid -> {
                        // The report uses the enum name of the policy's invalid reason instead of
                        // one of the fixed reason strings above.
                        reason = layoutResult.reason.name
                        safeBaseState
                    }
                    is FixedLyricsLayoutResult.Valid -> {
                        // This is the only branch that writes bounds into the entry state and
                        // builds a runtime layout. In every other case, mode stays "OLD" and the
                        // layout stays null.
                        val entryState = state.copy(
                            fixedLyricsBounds = layoutResult.bounds,
                        )
                        runtimeLayout = MusicFixedLyricsRuntimeLayout(
                            version = state.version,
                            bounds = layoutResult.bounds,
                            scale = layoutResult.scale,
                        )
                        mode = "FIXED_CONFIGURED"
                        reason = "valid"
                        entryState
                    }
                }
            }
        }
        // The new state is published on every call, including fallbacks, so it always replaces the
        // previous layout.
        musicFixedLyricsState.value = MusicFixedLyricsRuntimeState(
            musicEntryState = nextState,
            layout = runtimeLayout,
        )
        // Each call is reported under the state's version, whatever branch was taken.
        reportFixedLyricsRuntime(state.version, mode, reason, runtimeLayout)
    }

    // 同步 live_info 中的房间业务等级
    private fun syncLiveInfoBusinessLevels(syncPullBean: MultiSyncData) {
        val message = syncPullBean.getSyncValue("live_info")
        // Business levels are applied only when the live_info message id matches the current
        // feed's relateid.
        if (message?.getId() == getLiveFeed().relateid) {
            val messageData = message?.getData()
            // If the message has no data, all three levels become empty strings, and they are
            // still passed on.
            val businessLevel1 = messageData?.optString("business_level_1") ?: ""
            val businessLevel2 = messageData?.optString("business_level_2") ?: ""
            val businessLevel3 = messageData?.optString("business_level_3") ?: ""
            ProomStateGetter.setBusinessLevels(businessLevel1, businessLevel2, businessLevel3)
        }
    }

    private fun attachSongRecognitionRtc(rtcEngine: IRtcEngine) {
        if (!isSongRecognitionAllowed()) {
            return
        }
        val role: MusicRoomRoleState = getMusicRoleFlow().value
        val canRecognize = canRecognizeSong(role)
        // Attaching needs the room to be active and the mic state to be recognizing for the role's
        // permission. Both failures log the same roleOffMic reason.
        if (!isRoomActive || !voiceRoomSongRecognitionMicState.isRecognizingForRole(canRecognize)) {
            logMessage("LiveBizViewModel", "songRecognition skipAttachVoiceRoom reason=roleOffMic")
            return
        }
        // The engine is attached against the current live watch's relateId.
        KtvSingingRecognitionRtcAdapters.attachVoiceRoom(rtcEngine, getLiveWatch().relateId)
    }

    // Collects the merged flow, so local and chat-manager winning messages reach the same
    // collector.
    private fun launchZhongjiangFlow(scope: LifecycleCoroutineScope) = scope.launch {
        zhongJiangFlow.collect(ZhongJiangChatCollector(this@LiveBizFragment))
    }

    private fun startCountDownFlow() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            getLiveBizViewModel().getCountDownFlow()
                .collect(CountDownCollector(this@LiveBizFragment))
        }
    }

    // Order matters for shared state: biz data first, then upvotes, then the live_info business
    // levels.
    private fun handleSyncPull(syncPullBean: MultiSyncData) {
        handleBizSyncData(this, syncPullBean)
        handleUpvoteSyncData(this, syncPullBean)
        syncLiveInfoBusinessLevels(syncPullBean)
    }

    companion object {

        /**
         * Called lazily through zhongJiangFlow, so the chat manager is looked up on first use
         * rather than when the fragment is constructed. Emissions from both sources are
         * interleaved in arrival order.
         */
        private fun mergeZhongjiangFlow(fragment: LiveBizFragment): Flow<ChatZhongJiangChat> {
            return merge(fragment.chatZhongJiangFlow, fragment.getWatchLiveChatManager().getZhongJiangChats())
        }

        /**
         * Factory behind lazyRedPacket, so it runs at most once per fragment instance.
         */
        private fun createRedPacketManager(): LiveRedPacketManager {
            return LiveRedPacketManager()
        }

        /**
         * Factory behind lazyBigGift, so it runs at most once per fragment instance.
         */
        private fun createBigGiftManager(): LiveBigGiftManager {
            return LiveBigGiftManager()
        }
    }
}
