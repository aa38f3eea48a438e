package com.bralefen.detail.watch.live.biz

import android.app.Activity
import android.os.Message
import android.os.Trace
import android.text.TextUtils
import android.util.Size
import android.view.View
import android.webkit.ValueCallback
import android.widget.ImageView
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

import com.engine.logfile.logMessage
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.WatchEventHelper
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.detail.refactor.dialog.WatchMoreDialog
import com.bralefen.detail.refactor.livefeature.actionbar.FastGift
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
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.event.LiveFastGiftTipsEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveSetExternalGiftSequenceEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveSetLandCommentBtnEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowGiftIndicatorEvent
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.editinput.LiveEditInputManager
import com.bralefen.detail.watch.live.biz.editinput.event.LiveStartCommentEvent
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
import com.bralefen.detail.watch.live.biz.notice.NoticeBase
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
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.event.ChangeDanmuFadeLength
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.kotlin.extension.visible
import com.bralefen.manager.EventBusManager
import com.bralefen.musicplayer.api.MusicAudienceRequestContext
import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState
import com.bralefen.musicplayer.api.MusicCommand
import com.bralefen.musicplayer.api.MusicDialogEvents
import com.bralefen.musicplayer.api.MusicRequestState
import com.bralefen.musicplayer.api.MusicRoomRoleState
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.bean.PlayListBean
import com.bralefen.musicplayer.bean.PlaySongingBean
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.musicplayerhost.LivingMusicCommandCenter
import com.bralefen.pk.MultiPkGroup
import com.bralefen.push.chat.ChatManager
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlin.Lazy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

/**
 * One fragment implements all of these listener, holder and music-host interfaces. Many of its
 * members fall back to defaults (0, "", null or no-op) when the listener, RTC engine or music
 * dialog is absent, instead of failing.
 */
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

    private lateinit var cachedPublicRoom: String
    private var proomManager: LiveProomManager? = null

    // Written only by setOnMic.
    private var linking = false

    private lateinit var songRecognitionMonitorViewManager: SongRecognitionMonitorViewManager
    private var coverImageView: ImageView? = null
    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private lateinit var watchEventHelper: WatchEventHelper

    private lateinit var roomHorizontalGestureState: RoomHorizontalGestureState
    private var fragmentContainer3: FragmentContainerView? = null

    // Text shown as a toast once message 161 arrives; cleared after showing
    private var currentLiveKey: String = ""

    private lateinit var fixedLyricsViewportFlow: MutableStateFlow<FixedLyricsViewport>
    private lateinit var fixedLyricsRuntimeStateFlow: MutableStateFlow<MusicFixedLyricsRuntimeState>
    private lateinit var audienceRequestEntryStateLazy: Lazy<StateFlow<MusicAudienceRequestEntryState>>
    private lateinit var musicWidgetViewModelFactoryLazy: Lazy<ViewModelProvider.Factory>
    // Also lateinit: isMusicControlAvailable reads it, so it must be set before music control is
    // queried.
    private lateinit var commonRtcBizListener: CommonRtcBizListenerImpl
    private lateinit var editInputManagerLazy: Lazy<LiveEditInputManager>

    override fun startMusicSession() {
        getBizViewModel().startMusicSession()
    }
    override fun showGiftIndicator(isShowNewTips: Boolean) {
        getBottomManager().sendEvent(LiveShowGiftIndicatorEvent(isShowNewTips))
    }

    override val activityState: StateFlow<Boolean>
        get() = getBizViewModel().getH5ControlCFlow()

    // Reads 0 when no RTC engine exists, so callers cannot tell "no engine" from "no tracks"
    // except through the log line.
    override val audioTrackNumber: Int
        get() {
            val engine = VideoRenderEngine.getRtcEngine()
            val count = engine?.audioTrackNumber ?: 0
            logMessage(
                TAG,
                "musicControl getAudioTrackNumber count=$count hasRtcEngine=${engine != null}"
            )
            return count
        }

    override val channel: String?
        get() = getListener()?.channel

    // Default-factory ViewModels are created through createBizViewModel with this fragment as the
    // argument.
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        createViewModelFactory(this, LiveBizViewModel::class.java) {
            createBizViewModel(this)
        }

    override val liveDanceState: StateFlow<Boolean>
        get() = getLiveDanceManager().getDanceState()

    override val musicAudienceRequestContextFlow: StateFlow<MusicAudienceRequestContext>
        get() = getAudienceRequestFlow()

    // The Lazy is created elsewhere; its StateFlow is built on first read and then reused by every
    // later read.
    override val musicAudienceRequestEntryStateFlow: StateFlow<MusicAudienceRequestEntryState>
        get() = audienceRequestEntryStateLazy.value

    override val musicCommandFlow: SharedFlow<MusicCommand>
        get() = LivingMusicCommandCenter.getCommandFlow()

    override val musicPlayListFlow: StateFlow<PlayListBean?>
        get() = getBizViewModel().songPlayListFlow

    override val musicRequestStateFlow: StateFlow<MusicRequestState>
        get() = getBizViewModel().musicRequestStateFlow

    override fun getMusicRoleFlow(): StateFlow<MusicRoomRoleState> = getRoomRoleFlow()

    override val musicSongingFlow: StateFlow<PlaySongingBean?>
        get() = getBizViewModel().songingFlow

    // Built on the first read and then reused, as with the other Lazy fields.
    override val musicWidgetViewModelFactory: ViewModelProvider.Factory
        get() = musicWidgetViewModelFactoryLazy.value

    // Does nothing while the music dialog is not ready; the request is not queued for later.
    override fun getPlayMode(playMode: String) {
        getReadyMusicRnDialog()?.sendEvent(
            MusicDialogEvents.getPlayMode(playMode)
        )
    }
    // Falls back to 0f without an RTC engine; getVolume forwards this value, so the dialog then
    // receives 0.
    override val playMusicVolume: Float
        get() {
            val engine = VideoRenderEngine.getRtcEngine()
            val volume = engine?.playMusicVolume ?: 0f

            logMessage(TAG, "musicControl getPlayMusicVolume volume=$volume hasRtcEngine=${engine != null}")
            return volume
        }

    // watchEventHelper is lateinit; reading this before it is assigned throws.
    override val requestId: String?
        get() = watchEventHelper.getRequestId()

    // Always an empty string.
    override val text: String
        get() = ""
    // Like getPlayMode, silently skipped when the music dialog is not ready.
    override fun getVolume() {
        getReadyMusicRnDialog()?.sendEvent(
            MusicDialogEvents.getVolume(playMusicVolume)
        )
    }

    // 0 when no listener is attached.
    override val watchTime: Long
        get() = getListener()?.watchTime ?: 0L

    // The manager is created on first call; every message with code 101 goes through it.
    fun getEditInputManager(): LiveEditInputManager = editInputManagerLazy.value

    // Party rooms show the room profile and return early, so exactly one profile is opened. The
    // room path passes an empty live id; the normal path looks up the link member's live_id, or ""
    // when there is none.
    fun enterRoom(auchorBean: AuchorBean) {
        val uid: String
        val displayUid: String
        val verifiedName: String
        if (isProom()) {
            val isOnMic = proomManager?.isOnMic(auchorBean.uid) == true
            uid = auchorBean.uid
            displayUid = auchorBean.display_uid
            verifiedName = auchorBean.getVerifiedName()
            showProomUserProfile(uid, displayUid, verifiedName, "", auchorBean, proomManager?.roomPermission, "public_room", getRoomId(), getEnterAddressFromContinueLive(), false, isOnMic)
            return
        }
        uid = auchorBean.uid
        displayUid = auchorBean.display_uid
        verifiedName = auchorBean.getVerifiedName()
        // A null uid is looked up as "", so it never matches a member and yields an empty live id.
        val displayLiveId = findLinkMemberByUid(auchorBean.uid ?: "")?.live_id ?: ""
        showUserProfile(uid, displayUid, verifiedName, displayLiveId, auchorBean, false, isUidLinkMemberEnabled(auchorBean.uid ?: ""))
    }
    override val isPartyRoom2: Boolean
        get() = getLiveFeed().isPartyRoom

    override fun onExternalGiftSequence(params: JSONObject?) {
        getBottomManager().sendEvent(LiveSetExternalGiftSequenceEvent(params))
    }

    override fun isLiveInteractionAllowed(): Boolean {
        return getListener()?.isMuted == true
    }

    override fun getBottomContainerSize(): Size? {
        return getBottomManager().getContainerSize()
    }

    override fun onFastGiftTip(fastGift: FastGift) {
        getBottomManager().sendEvent(LiveFastGiftTipsEvent(fastGift))
    }

    // Dispatches on msg.what only; unknown codes are ignored, and a null message does nothing at
    // all. Each handled message is wrapped in a trace section named after its code, e.g.
    // "Watch-handle:104".
    override fun handleMessage(msg: Message?) {
        if (msg != null) {
            val what = msg.what
            Trace.beginSection("Watch-handle:$what")
            when (what) {
                101 -> {
                    // The sender must put a non-null String in obj; a null or non-String obj makes
                    // this cast throw. arg1 and arg2 are passed through unchanged to the comment
                    // event.
                    val comment = msg.obj as String
                    getEditInputManager().dispatch(
                        LiveStartCommentEvent(getLiveFeed().relateid, getLiveFeed().authorId, comment, msg.arg1, "", msg.arg2)
                    )
                }
                111 -> {
                    // Nullable here, unlike code 101: a null or empty announcement is posted as ""
                    // together with arg1.
                    val announcement = msg.obj as String?
                    val content = if (!TextUtils.isEmpty(announcement)) announcement else ""
                    getBizViewModel().postNotice(NoticeBase.SendAnnouncement(msg.arg1, content))
                }
                161 -> {
                    // The toast is skipped while detached, finishing, or with playback disabled;
                    // in those cases currentLiveKey is left as it is.
                    val hostActivity: Activity = activity ?: return
                    if (hostActivity.isFinishing || isPlaybackDisabled()) {
                        return
                    }
                    if (!TextUtils.isEmpty(currentLiveKey)) {
                        ToastUtils.showToast(hostActivity, currentLiveKey)
                        currentLiveKey = ""
                    }
                }
                208 -> coverImageView?.visibility = View.GONE
                1012 -> setPanelShown(true)
                6789 -> getCountDownManager().handleMessage(msg)
                104 -> {
                    // Full screen is applied only when live is enabled, but the bottom container
                    // is shown either way.
                    if (isLiveEnabled()) {
                        DisplayUtils.setFullScreen(activity, true)
                    }
                    showBottomContainer()
                }
                105 -> hideBottomContainer()
            }
            Trace.endSection()
        }
    }

    override fun showContainerView() {
        // The danmu fade length change is posted even when fragmentContainer3 is null.
        fragmentContainer3?.visible()
        EventBusManager.getInstance().getDefaultBus().post(ChangeDanmuFadeLength(90, 2))
    }

    override fun onLandCommentClick() {
        // The "edit_input" key is blocked before the event is sent, so the block is already in
        // place when the land comment event is handled.
        setBlockedKey("edit_input", true)
        getBottomManager().getEventChannel().send(LiveSetLandCommentBtnEvent)
    }

    override fun onRoomRefresh() {
        getBizViewModel().sendShareTip()
    }

    override fun jumpToLogin() {
        val hostActivity = activity ?: return
        ActivityJumpUtils.jumpLoginActivity(hostActivity)
    }

    // Returns "" when the holder, its linkRoomId, or the current value is null.
    override fun getLinkRoomValue(): String = getLinkRoomHolder()?.linkRoomId
        ?.value ?: ""

    override fun onWatchExit() {
        exitWatch()
    }

    // The game gesture is reset on every back press. The press counts as consumed only while a
    // horizontal room gesture is pending. roomHorizontalGestureState must be initialised before
    // the first back press, or reading it throws.
    override fun onBackPressedHandled(): Boolean {
        onGameGestureReset()
        if (roomHorizontalGestureState.isPending) {
            return true
        }
        return false
    }

    override fun showCoverPanel() {
        // Returns before touching the player when the room operation is blocked. Otherwise the
        // player is reset and the profile dismissed before switching to mini, with the room name
        // in party rooms and the author's nickname elsewhere.
        if (isProomOperationBlocked(true)) return
        getListener()?.resetPlayer()
        getProfileGroup().dismiss()
        val userName : String
        if (isProom()) {
            userName = getProomName()
        } else {
            userName = getLiveFeed().author.nickname
        }
        getBizContainer()?.switchToMini(true, getLiveFeed().author.avatar, userName, true)
    }

    // Always null for this fragment.
    override fun getMultiPkGroup(): MultiPkGroup? {
        return null
    }

    // Only records the flag; no view or engine state changes here.
    override fun setOnMic(onMic: Boolean) {
        linking = onMic
    }

    fun onLandVideoChanged(isLandVideo: Boolean) {
        // Only rotates toward landscape; false leaves the orientation unchanged.
        if (isLandVideo) {
           getActivityRotateHelper().rotateToLandscape()
        }
    }

    // True only when the RTC listener is active and an RTC engine exists; each read is also
    // logged.
    override val isMusicControlAvailable: Boolean
        get() {
            val engine = VideoRenderEngine.getRtcEngine()

            val available = commonRtcBizListener.isActive && engine != null
            logMessage(
                TAG,
                "musicControl isMusicControlAvailable available=$available rtcActive=${commonRtcBizListener.isActive} hasRtcEngine=${engine != null}"
            )
            return available
        }

    // Readiness means the same dialog lookup that getPlayMode and getVolume depend on returns
    // non-null.
    override fun isMusicRNReady(): Boolean {
        return getReadyMusicRnDialog() != null
    }

    companion object {
        /**
         * Used as the tag for the musicControl log lines in this fragment.
         */
        private const val TAG = "LiveBizViewModel"
    }

    override fun onInputCountChanged(inputCount: Int) {
        // With several supertypes in play, super<EditInputFragment.Listener> picks that
        // interface's implementation to run.
        super<EditInputFragment.Listener>.onInputCountChanged(inputCount)
    }
}
