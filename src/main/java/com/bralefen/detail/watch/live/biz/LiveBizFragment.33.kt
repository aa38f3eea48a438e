package com.bralefen.detail.watch.live.biz

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.ImageView
import androidx.activity.addCallback
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.MutableLiveData
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.base.disturb.DialogDisturbStateChangedListener
import com.bralefen.base.disturb.DialogDisturbWatcher
import com.bralefen.countdown.CountdownManager
import com.bralefen.detail.WatchTimeManger
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.equipment.MyEquipmentFragment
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
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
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
import com.bralefen.detail.watch.live.biz.proom.LiveProomSettingManager
import com.bralefen.detail.watch.live.biz.protocol.QuerySixinUnReadListener
import com.bralefen.detail.watch.live.biz.redpacket.LiveBizRedPacketFragment
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.top.event.LiveTopEvent
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.giftnew.observer.GiftEventCenter
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.immerse.marginWindowInsets
import com.bralefen.live.hard.song.VoiceRoomSongRecognitionMicState
import com.bralefen.main.activedialog.manager.ActiveDialogCurrentLiveObserver
import com.bralefen.manager.EventBusManager
import com.bralefen.musicplayer.api.MusicDialogEvents
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.mytaskredpoint.MoreRedPointListener
import com.bralefen.mytaskredpoint.MyTaskRedPointManager
import com.bralefen.mytaskredpoint.TipCountListener
import com.bralefen.profile.watchhistory.helper.WatchHistoryManager
import com.bralefen.proom.ProomStateGetter
import com.bralefen.push.chat.ChatManager
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.state.WatchState
import com.bralefen.utils.HeadSetManager
import com.bralefen.utils.JumpUtils
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlin.Lazy
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * This fragment implements the callback interfaces of its child fragments, managers and dialogs,
 * so each of them reports back to this one instance.
 */
class LiveBizFragment : BaseFragment(),
    HasDefaultViewModelProviderFactory, BigGiftContainer, GiftPanelShowHelper, GiftPanelListener,
    WatchSubscriptFragment.WatchSubscriptExpandListener, WeakHandler.IHandler, WatchMoreDialogListener,
    H5WatchGroup.H5StatusListener, WatchMoreDialog.OnWatchMoreClickListener, QuerySixinUnReadListener,
    LiveBizRedPacketFragment.RedPacketFragmentListener, LiveBottomContainer, H5WatchGroup.H5WatchGroupCallback, PushFlowHolder,
    GetViewsFrameHelper, NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener, H5PluginFragment.Listener,
    GiftPanelViewModelStoreOwner, LiveChipGiftAnimationContainer, RedPacketGroup.ChipGiftAnimationListener,
    LiveMyUpvoteContainer, LivePraiseContainer, H5WatchGroup.H5ExternalGiftSequenceListener,
    BuffGiftFragment.Listener, LiveClearFragment.Listener, LiveMyEquipmentContainer,
    PopupViewObserver, ValueCallback<String>, WatchMoreWanView.OnWanClickListener, IPlayBottomListener,
    LiveStateListener, IPlayBottomAction, QuitClubCallback, LiveGestureManager.LiveGestureListener,
    LivePrivateChatManager.LivePrivateChatListener, LiveTipManager.LiveTipListener, EditInputFragment.Listener, EditInputView.HotWordsListener,
    EditInputView.InputTextListener, LiveFlyFragment.Listener, OutlayHotWordFragment.Listener, NobleInvisibleHelper.InvisibleCallBack,
    LiveSnapManager.Listener, FansGroupTargetFragment.TaskGiftDialog, BigGiftLeftAnimVisibilityListener,
    LiveWorldChatFragment.WorldChatFragmentListener, H5PagListener, GiftListHolder, LiveBizTopFragment.Listener,
    BossClubManagerCallback, H5PluginManager.ProomActionCallback, MultiLinkMicFragmentListener, GradualFragment.Listener,
    LiveProomSettingManager.Listener, CommonCallBack, GuardAnimCallback, LiveProomManager.Listener, LiveProomLinkFragment.Listener,
    CommonRtcBizHolder, LeftGiftAnimFragment.Listener, GiftExtraTitleManager.GiftExtraTitleListener, ChatManager.ChatBeanListener, VoteSurface.PraiseShowListener,
    LiveCountDownManager.Listener, BigGiftPlayListener, GiftAndPagPlayStateListener, DialogGiftPanelFragment.Listener,
    LiveWatchEnterFragment.Listener, GuardVisibilityController, MusicControlHost, MusicControlHostProvider, MusicRuntimeProvider,
    MusicWidgetViewModelOwner, LiveVideoEnhanceSurfaceReadyListener, MusicFragment.Listener {
    private var videoEnhanceManager: LiveVideoEnhanceManager? = null
    private var enterElapsedTime = 0L
    private var mode: Int = 1

    private var headSetManager: HeadSetManager? = null
    private lateinit var livingDataLazy: Lazy<*>
    private lateinit var aidLazy: Lazy<*>

    private lateinit var fixedLyricsViewportFlow: MutableStateFlow<FixedLyricsViewport>
    private lateinit var musicFixedLyricsState: MutableStateFlow<MusicFixedLyricsRuntimeState>

    private lateinit var musicDialogWatchStoreLazy: Lazy<*>
    private lateinit var musicDialogGiftProviderLazy: Lazy<*>
    private lateinit var musicDialogUserProviderLazy: Lazy<*>
    private lateinit var playUiHideControl: PlayUIHideControl
    private lateinit var musicRoomControlProviderLazy: Lazy<*>
    private var chipGiftAnimJob: Job? = null
    private lateinit var musicDialogContextLazy: Lazy<*>

    private lateinit var roomId: String

    private val flagLiveData = MutableLiveData<Boolean>()
    private var myTaskRedPointManager: MyTaskRedPointManager? = null
    private lateinit var flyViewHelperLazy: Lazy<*>
    private lateinit var sendMessageHelperLazy: Lazy<*>
    private var coverImageView: ImageView? = null
    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private var myEquipmentFragment: MyEquipmentFragment? = null

    private lateinit var layoutChangeListener: View.OnLayoutChangeListener
    private lateinit var watchSubscriptContainerLazy: Lazy<*>
    private lateinit var festivalTaskManagerLazy: Lazy<*>
    private lateinit var liveVrBizManagerLazy: Lazy<*>

    private lateinit var songRecognitionMonitorViewManager: SongRecognitionMonitorViewManager

    private lateinit var voiceRoomSongRecognitionMicState: VoiceRoomSongRecognitionMicState
    private val watchTimeManager = WatchTimeManger()

    private lateinit var disturbStateListener: DialogDisturbStateChangedListener
    private lateinit var countdownPointListener: CountdownManager.PointListener
    private val roomHorizontalGestureState = RoomHorizontalGestureState()
    private lateinit var horizontalGestureFragmentLazy: Lazy<*>
    private val bigLeftAnimStateDispatcher = BigLeftAnimStateDispatcherImpl()
    private lateinit var worldChatFragmentLazy: Lazy<*>
    private lateinit var proomTipsFragmentLazy: Lazy<*>
    private lateinit var liveSignFragmentLazy: Lazy<*>
    private lateinit var giftExtraTitleLazy: Lazy<*>
    private lateinit var giftEventCenterLazy: Lazy<GiftEventCenter>

    private lateinit var imPopupListener: MoreRedPointListener

    private lateinit var tipCountListener: TipCountListener

    private lateinit var mOnEventTimeListener: EventTimeListener

    // The gift event center is built on first access. giftEventCenterLazy must be assigned before
    // this is called.
    fun getGiftEventCenter(): GiftEventCenter {
        return giftEventCenterLazy.value
    }

    override fun setRoomName(prname: String?) {
        getTopManager().dispatchEvent(LiveTopEvent.LiveUpdateProomNameEvent(prname))
    }

    override fun setGiftDisabled(disable: Boolean) {
        val listener = getListener()
        if (listener != null) {
            listener.setGiftDisabled(disable)
        }
    }

    // Nothing happens without a view. Otherwise the game gesture is reset first, and then the
    // horizontal gesture state is marked pending with the new flag.
    override fun onHorizontalScrollDisabled(disabled: Boolean) {
        if (getView() != null) {
            onGameGestureReset()
            roomHorizontalGestureState.setPending(disabled)
        }
    }

    override fun openSubscriptH5(url: String) {
        // The subscript page opens as a dialog with a transparent background at a 0.75 height
        // ratio. It carries the author, the room and the current proom info.
        JumpUtils.SubscriptH5Inner.withUrl(url).setAuthorId(getAuthorId()).setDialogStyle(true).setHeightRatio(0.75f)
            .setRoomId(getRoomId()).setProomInfo(ProomStateGetter.getInstance().getProomInfo()).setTransparentBackground(true).start()
    }

    override fun onInputHide() {
        // Releases the "edit_input" blocked key and, when a keyboard manager exists, clears its
        // message-input-covered mark.
        setBlockedKey("edit_input", false)
        val keyboardManager = keyboardEventSupplementManager
        if (keyboardManager != null) {
            keyboardManager.unmarkMessageInputCovered()
        }
    }

    override fun onRoomReset() {
        resetPrivateChat()
    }

    override fun isPrivateChatEnabled(): Boolean {
        // Private chat availability follows the current value of the video size flag.
        return getLiveBizViewModel().getVideoSizeFlag().value
    }

    override fun onNoOpAction() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is added on attach, which comes before onCreate.
        GiftExtraTitleManager.getInstance().addListener(this)
    }

    override fun onAudioVolumeIndication(
        speakers: Array<IMineRtcListener.AudioVolumeInfo?>?,
        totalVolume: Int
    ) {
        val listener = getListener()
        if (listener != null) {
            listener.onAudioVolumeIndication(speakers, totalVolume)
        }
    }

    override fun onChangeOfIdentity(isHostRole: Boolean, isPlayingAsMe: Boolean) {
        // The song recognition monitor is updated on every identity change, even when no music
        // dialog is ready to receive the event.
        updateSongRecognitionMonitor(getMusicRoleFlow().value)

        val dialog = getReadyMusicRnDialog()
        // Without a ready dialog the identity change is dropped here, not queued for later.
        if (dialog == null) {
            return
        }
        dialog.sendEvent(MusicDialogEvents.changeIdentity(isPlayingAsMe))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val keyboardManager = keyboardEventSupplementManager
        if (keyboardManager != null) {
            keyboardManager.onConfigurationChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // disturbStateListener, imPopupListener, tipCountListener, mOnEventTimeListener and
        // countdownPointListener are lateinit and are read here. Each must be assigned before
        // onCreate runs, or access throws UninitializedPropertyAccessException.
        DialogDisturbWatcher.getInstance().addDisturbStateListener(disturbStateListener)
        AppEnvLite.setInLiveRoom(true)
        AppEnvLite.setLiveAuthorId(getLiveFeed().getAuthorId())
        getLiveBizViewModel().refreshHostData()
        observeFixedLyricsLayout()
        // These view-model flags are filled during onCreate, before onCreateView, so anything
        // collecting them once the view exists sees the feed-based values.
        val proom = isProom()
        getLiveBizViewModel().getLiveFlag().update { proom }
        getLiveBizViewModel().getGiftSecondFlagFlow().update { canHandleBack() }
        getLiveBizViewModel().getGiftFlagFlow().update { isPartyRoom2() }
        getLiveBizViewModel().getGiftThirdFlagFlow().update { isSpecialFeed() }
        DyUtils.setWindowInsets(marginWindowInsets())
        // Business, name and title are written only for a non-empty room_business. Otherwise this
        // call leaves whatever ProomStateGetter already holds untouched.
        if (!TextUtils.isEmpty(getLiveFeed().room_business)) {
            ProomStateGetter.setRoomBusiness(getLiveFeed().room_business)
            ProomStateGetter.setRoomName(getLiveFeed().room_name)
            ProomStateGetter.setRoomNameTitle(getLiveFeed().room_name_title)
        }
        ProomStateGetter.setBusinessLevels(
            getLiveFeed().business_level_1,
            getLiveFeed().business_level_2,
            getLiveFeed().business_level_3
        )
        ProomStateGetter.getInstance().setProom(isProom())
        ProomStateGetter.getInstance().setPRLayout(getLiveFeed().isPRLayout())
        ProomStateGetter.getInstance().setRelateId(getRelateId())
        ProomStateGetter.getInstance().setPartyRoom(isPartyRoom2())
        val listener = getListener()
        // A missing listener counts as not living.
        ProomStateGetter.setLiving(listener?.isLiving == true)
        updateAudienceMode(isSpecialFeed())
        WatchState.privacyRoomState().set(isPrivacyRoom())
        // The original stream is set up either way. Without a relay only the sn is passed, with
        // null usign and channel.
        val relay = getLiveFeed().relay
        if (relay != null) {
            ChangeClearnessManager.getInstance().setupOriginalStream(
                getLiveFeed().getSn(), relay.usign, relay.channel
            )
        } else {
            ChangeClearnessManager.getInstance().setupOriginalStream(
                getLiveFeed().getSn(), null, null
            )
        }
        // Inside these lambdas `this` would not be the fragment, so it is named explicitly.
        getProfileGroup().setOnUidListener { dispatchUidUpdate(this@LiveBizFragment, it) }
        getProfileGroup().setProomAvailableChecker { isProomAvailable(this@LiveBizFragment, it) }
        // The isRegistered check keeps a second onCreate on the same instance from registering
        // this subscriber twice.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
        getPrivateChatManager().registerConversationListener()
        myTaskRedPointManager = MyTaskRedPointManager(
            getActivity(),
            imPopupListener, tipCountListener
        )
        watchTimeManager.setOnEventTimeListener(mOnEventTimeListener)
        // elapsedRealtime is monotonic and keeps counting through deep sleep, so the enter time is
        // unaffected by wall-clock changes.
        enterElapsedTime = SystemClock.elapsedRealtime()
        getLiveFeed()?.let {
            ProomStateGetter.getInstance().setPRLayout(it.isPRLayout())
            getLifecycle().addObserver(
                ChatLiveCacheObserver(it)
            )
            getLifecycle().addObserver(
                ActiveDialogCurrentLiveObserver(
                    it.relateid,
                    it.getAuthorId(),
                    it.isGame,
                    it.isPRoom
                )
            )
            // Feed ready is true only when funcSwitchInfo exists and its record_video is set. A
            // null funcSwitchInfo yields false rather than throwing.
            getLiveBizViewModel().getFeedReadyFlow()
                .update { _ -> it.funcSwitchInfo != null && it.funcSwitchInfo.record_video }
        }
        // The callback starts disabled, so back presses go through normal handling until something
        // enables it. It is tied to this fragment's lifecycle. Inside the lambda, `this` is the
        // callback itself, and it is passed along so handleBackPressed can act on it.
        requireActivity().onBackPressedDispatcher.addCallback(this, false) {
            handleBackPressed(
                this@LiveBizFragment, this
            )
        }
        waitAndNotifyResume()
        // relateid and the author id may be null here. The title is read without a null check.
        WatchHistoryManager.getInstance().addWatchHistory(getLiveFeed()?.relateid, getLiveFeed()?.getAuthorId(), getLiveFeed().title)

        CountdownManager.getInstance().addPointListener(countdownPointListener)
        // Nearest LiveFeedContainer among the parent fragments, else the activity
        var parent = parentFragment
        // The walk stops at the nearest ancestor that is a LiveFeedContainer, not the outermost
        // one.
        while (parent != null && parent !is LiveFeedContainer) {
            parent = parent.parentFragment
        }
        val container = parent as? LiveFeedContainer ?: activity as? LiveFeedContainer
        // This runs last in onCreate, after the listeners and global state above are in place. If
        // neither a parent fragment nor the activity is a LiveFeedContainer, no one is notified.
        container?.onContainerReady()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_live_biz, container, false)
    }
}
