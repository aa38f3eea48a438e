package com.bralefen.detail.watch.live.biz

import android.view.View
import android.webkit.ValueCallback
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.MutableLiveData
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.base.disturb.DialogDisturbStateChangedListener
import com.bralefen.base.disturb.DialogDisturbWatcher
import com.bralefen.countdown.CountdownManager
import com.bralefen.detail.WatchConfig
import com.bralefen.detail.WatchEventHelper
import com.bralefen.detail.WatchTimeManger
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.gift.model.list.GiftHalfBean
import com.bralefen.detail.manager.game.platformv2.GamePlatformPersonalRoomGate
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
import com.bralefen.detail.refactor.livefeature.proom.manager.PartyRoomOrderManager
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.livefeature.share.QRCodeUtil
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup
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
import com.bralefen.detail.watch.live.biz.editinput.event.LiveKeyboardChangeEvent
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceManager
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gesture.RoomHorizontalGestureState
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
import com.bralefen.detail.watch.live.biz.proom.clearLastPartyRoom
import com.bralefen.detail.watch.live.biz.proom.LiveProomSettingManager
import com.bralefen.detail.watch.live.biz.protocol.QuerySixinUnReadListener
import com.bralefen.detail.watch.live.biz.redpacket.LiveBizRedPacketFragment
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.env.AppEnvLite
import com.bralefen.event.LiveRoomViewsState
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.NamedGiftManager
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PlayVideoManager
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.live.hard.song.VoiceRoomSongRecognitionMicState
import com.bralefen.manager.EventBusManager
import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.mytaskredpoint.MyTaskRedPointManager
import com.bralefen.proom.ProomStateGetter
import com.bralefen.push.chat.ChatManager
import com.bralefen.snackbar.ActivityUtils
import com.bralefen.snackbar.bar.SnackBarHelper
import com.bralefen.utils.HeadSetManager
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.manager.ChangeLayoutManager
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * This fragment implements the many room listener and host interfaces itself. Its lifecycle hooks
 * also reset several process-wide singletons, so per-room global state ends with this fragment.
 */
@StabilityInferred(parameters = 0)
class LiveBizFragment :
    BaseFragment(),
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

    private var headSetManager: HeadSetManager? = null

    private var gamePlatformCoordinator: GamePlatformRoomCoordinator? = null

    private var gamePlatformPersonalRoomGate: GamePlatformPersonalRoomGate<GamePlatformRoomCoordinator>? = null

    private var giftDiscountManager: LiveGiftDiscountManager? = null

    private var myTaskRedPointManager: MyTaskRedPointManager? = null

    private var titleView: TextView? = null

    private var coverImageView: ImageView? = null

    private var h5PlayVideoManager: H5PlayVideoManager? = null

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private var anchorView: View? = null

    private var videoEnhanceManager: LiveVideoEnhanceManager? = null

    private var watchShareGroup: WatchShareGroup? = null

    // Every fragment-scoped view model here is built through the same getProvider() factory.
    private val watchingManager by viewModels<LiveWatchingManager> {
        getProvider()
    }

    private val landLowViewModel by viewModels<LiveBizLandLowViewModel> {
        getProvider()
    }

    // The viewport starts as null, and onDestroyView returns both lyric flows to a null viewport
    // and null active state.
    private val fixedLyricsViewportFlow = MutableStateFlow<FixedLyricsViewport?>(null)

    private val musicFixedLyricsState = MutableStateFlow(
        MusicFixedLyricsRuntimeState(
            MusicAudienceRequestEntryState(),
            null,
        )
    )

    // These are held as Lazy rather than delegated with by, so each view model is created only
    // when .value is first read.
    private val liveEndViewModelLazy = viewModels<LiveBizLiveEndViewModel> {
        getProvider()
    }

    private val quizViewModelLazy = viewModels<LiveBizQuizViewModel> {
        getProvider()
    }

    private val amongUsViewModel by viewModels<LiveBizAmongUsViewModel> {
        getProvider()
    }

    private lateinit var roomId: String

    private lateinit var flagLiveData: MutableLiveData<Boolean>

    private lateinit var watchConfigLazy: Lazy<WatchConfig>

    private lateinit var radioManagerLazy: Lazy<LiveRoomRadioManager>

    private lateinit var cachedPublicRoom: String

    private lateinit var layoutChangeListener: View.OnLayoutChangeListener

    private lateinit var roomContainerLazy: Lazy<LiveRoomContainer>

    private lateinit var singlePkContainerLazy: Lazy<SinglePkContainer>

    private lateinit var pkLianmaiContainerLazy: Lazy<PkLianmaiContainer>

    private lateinit var rotateHelperLazy: Lazy<LiveRotateHelper>

    private val songRecognitionMonitorViewManager = SongRecognitionMonitorViewManager()

    private val voiceRoomSongRecognitionMicState = VoiceRoomSongRecognitionMicState()

    private val bizViewModel by viewModels<LiveBizViewModel> {
        getProvider()
    }

    private val handler = WeakHandler(this)

    private val watchTimeManager = WatchTimeManger()

    private lateinit var playUiHideControl: PlayUIHideControl

    private lateinit var watchEventHelper: WatchEventHelper

    private var chatVisible: Boolean = true

    private val blockedKeys = mutableSetOf<String>()

    // The listener dismisses the guess dialog whenever the disturb state changes. It is removed at
    // the start of onDestroy.
    private val disturbStateListener =
        DialogDisturbStateChangedListener() { dismissLiveGuessDialog() }

    private lateinit var roomHorizontalGestureState: RoomHorizontalGestureState

    private lateinit var lazyComponent: Lazy<*>

    // The disturb listener is removed before anything else so the process-wide watcher cannot call
    // dismissLiveGuessDialog on a fragment that is being torn down.
    override fun onDestroy() {
        DialogDisturbWatcher.getInstance().removeDisturbStateListener(disturbStateListener)
        super.onDestroy()
        // Blocked keys are dropped and the host is told that watching and chat are unblocked, so a
        // following room does not inherit a blocked state. Nothing is sent when there is no
        // listener.
        blockedKeys.clear()
        getListener()?.setWatchBlocked(false)
        getListener()?.setChatBlocked(false)
        songRecognitionMonitorViewManager.release()
        videoEnhanceManager?.clearEnhance()
        videoEnhanceManager = null
        h5PlayVideoManager?.release()
        h5PlayVideoManager = null
        // These are process-wide flags. Resetting them marks the app as outside any live room,
        // with an empty room id.
        AppEnvLite.setInLiveRoom(false)
        AppEnvLite.setLiveRoomId("")
        clearLastPartyRoom()
        PartyRoomOrderManager.getInstance().setOrderListener(null)
        ProomStateGetter.getInstance().setLinked(false)
        ActivityUtils.defaultTitle = ""
        ActivityUtils.defaultContent = ""
        releaseRoom()
        stopSingingRecognition("LiveBizFragment.onDestroy")
        clearOrphanMusicDownloads()
        // The guard keeps unregister to a subscribed instance. After this, onEventMainThread and
        // onEventPayClick stop receiving events.
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this)
        }
        QRCodeUtil.getInstance().release()
        getPrivateChatManager().release()
        myTaskRedPointManager?.release()
        watchTimeManager.stop()
        watchShareGroup?.destroy()
        getProfileGroup().destroy()
        handler.removeCallbacksAndMessages(null)
        getSnapManager().release()
        SnackBarHelper.getInstance().dismiss()
        // Full reset happens only when the room state is active and not kept alive. The joined,
        // linked, room id, host, playing and speaking flags below are cleared either way, so a
        // kept-alive state still loses its per-room flags.
        if (
            ProomStateGetter.isActive() && !ProomStateGetter.isKeepAlive()
        ) {
            ProomStateGetter.reset()
        }
        ProomStateGetter.getInstance().setJoined(false)
        ProomStateGetter.getInstance().setLinked(false)
        ProomStateGetter.getInstance().setRoomId("")
        ProomStateGetter.getInstance().setHost(false)
        ProomStateGetter.setPlaying(false)
        ProomStateGetter.setSpeaking(false)
        LiveRoomViewsState.reset()
        GiftExtraTitleManager.getInstance().clear()
        ChangeLayoutManager.getInstance().clear()
        handler.removeMessages(6789)
        // Pending countdown tasks are dropped and the listener is detached, so no task fires into
        // this fragment after destruction.
        CountdownManager.getInstance().getCountdownTasks().clear()
        CountdownManager.getInstance().setListener(null)
        CountdownManager.getInstance().setActive(false)
        // 礼物中获取命名相关；
        NamedGiftManager.reset()
    }

    // View-scoped helpers are released before super.onDestroyView. roomHorizontalGestureState is
    // lateinit and read here without a check, so it must have been assigned during view creation
    // or this throws.
    override fun onDestroyView() {
        giftDiscountManager?.dispose()
        giftDiscountManager = null
        gamePlatformPersonalRoomGate?.release()
        gamePlatformPersonalRoomGate = null
        gamePlatformCoordinator?.destroy()
        gamePlatformCoordinator = null
        roomHorizontalGestureState.reset()
        dismissLiveGuessDialog()
        titleView = null
        // This returns to the field's initial value, so a recreated view starts with chat visible.
        chatVisible = true
        releaseKeyboardEventSupplement()
        songRecognitionMonitorViewManager.release()
        // A local copy is needed because a mutable property cannot be smart-cast to non-null. The
        // layout listener and the ViewCompat call are undone only if an anchor view was actually
        // set.
        val v = anchorView
        if (v != null) {
            v.removeOnLayoutChangeListener(layoutChangeListener)
            ViewCompat.P0(v, null)
        }
        anchorView = null
        fixedLyricsViewportFlow.value = null
        // The entry state is copied with isFixedLyricsActive set to null and the second field set
        // to null. Collectors then see an unknown state rather than a stale true or false from the
        // destroyed view. update retries until its compare-and-set succeeds.
        musicFixedLyricsState.update { current ->
            MusicFixedLyricsRuntimeState(
                current.entryState.copy(isFixedLyricsActive = null),
                null,
            )
        }
        super.onDestroyView()
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    // This does nothing while giftDiscountManager is null, that is, before it is set up or after
    // onDestroyView disposes it.
    fun onEventMainThread(half: GiftHalfBean) {
        giftDiscountManager?.refresh(half.type)
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    // Any String posted on the bus arrives here. Only "payment_btn_click" acts, and only in
    // landscape, where the rotate helper is released. All other strings are ignored.
    fun onEventPayClick(bean: String) {
        StringBuilder().append("onEventPayClick() bean : ").append(bean)
        if (bean == "payment_btn_click") {
            if (isScreenLandActive()) {
                releaseRotateHelper()
            }
        }
    }

    override fun onExpandStateChanged(expand: Boolean) {
        getViewModel().setPositionExpanded(expand)
    }

    override fun onInvisibleCallBack() {
        onApplyClicked()
    }

    override fun onLiveShareRedPacketClick() {
        getViewModel().sendLiveShareRedPacketClick()
    }

    override fun onResume() {
        super.onResume()
        updateMoreLiveEntryVisibility()
        // When H5 control is enabled, any guess dialog is dismissed again each time the fragment
        // resumes.
        if (getViewModel().isH5ControlEnabled()) {
            dismissLiveGuessDialog()
        }
        if (WatchConfig.isScrollBarrierExperiment()) {
            // The manager is built once and reused across resumes while the experiment is on. With
            // no activity attached, creation is skipped until a later resume. It observes through
            // viewLifecycleOwner, so observation is bound to the view's lifetime.
            if (keyboardEventSupplementManager == null) {
                val ac = activity
                if (ac == null) {
                    return
                }
                val manager = LiveKeyboardEventSupplementManager(
                    viewLifecycleOwner,
                    ac,
                    { event: LiveKeyboardChangeEvent -> onKeyboardChanged(this, event) },
                )
                manager.startObserving()
                keyboardEventSupplementManager = manager
            }
        } else {
            // With the experiment off, any manager left from an earlier resume is released, so
            // turning the flag off takes effect on the next resume.
            releaseKeyboardEventSupplement()
        }
    }

    // onStart and onStop mirror each other. Start activates and then unpauses the countdowns. Stop
    // pauses and then deactivates them.
    override fun onStart() {
        super.onStart()
        updateVideoEnhance()
        CountdownManager.getInstance().setActive(true)
        CountdownManager.getInstance().setPaused(false)
    }

    override fun onStop() {
        super.onStop()
        CountdownManager.getInstance().setPaused(true)
        CountdownManager.getInstance().setActive(false)
    }
}
